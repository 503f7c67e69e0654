/*
 * Applies a list of search view snapshots to the current Hibernate session, adding what is absent
 * and deleting nothing. For each view whose owner the user service finds, it looks the view up by
 * name and owner and saves a new row when none matches. It then merges that view's variables by
 * name and its protections by group flag and shared id. Variables that already exist are updated
 * from the snapshot, while existing protections and an existing view's own columns are left as
 * they are.
 */
package com.valdador.pwfl.tenancy.synchronization.search;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.tenancy.synchronization.Synchronization;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;

public class SearchViewsSynchronization extends Synchronization<SearchViewsMapping> {

    @Autowired
    private UserService userService;

    public SearchViewsSynchronization(SearchViewsMapping mapping) {
        super(mapping);
    }

    @Override
    protected void doSynchronize() throws Exception {
        synchronizeViews();
    }

    private void synchronizeViews() {
        Session session = getCurrentSession();
        // Views whose owner the user service does not find are skipped entirely, together with
        // their variables and protections. userExists returns true in exactly that case.
        for (SearchViewSnapshot snapshot : mapping.getViews()) {
            if (userExists(snapshot.getUserName())) {
                continue;
            }
            // Matches on the pair of view name and owner. More than one matching row would make
            // uniqueResult throw.
            UserSearchViewTable view = (UserSearchViewTable) session.createCriteria(UserSearchViewTable.class)
                    .add(Restrictions.eq("viewName", snapshot.getViewName()))
                    .add(Restrictions.eq("userName", snapshot.getUserName()))
                    .uniqueResult();
            if (view == null) {
                // Saving here gives the new row its id, which the variable and protection steps
                // below need for their lookups.
                view = snapshot.newEntity();
                session.save(view);
            }
            synchronizeViewVariables(view, snapshot);
            synchronizeViewProtection(view, snapshot);
        }
    }

    private void synchronizeViewVariables(UserSearchViewTable view, SearchViewSnapshot snapshot) {
        // Variable rows hold the view id as a string, hence toString. All current variables of the
        // view are loaded once and then searched by name for each snapshot entry.
        List<AdvanceSearchVariableTable> variables = getCurrentSession().createCriteria(AdvanceSearchVariableTable.class)
                .add(Restrictions.eq("viewid", view.getId().toString()))
                .list();
        for (SearchViewVariableSnapshot variableSnapshot : snapshot.getVariables()) {
            AdvanceSearchVariableTable var = null;
            for (AdvanceSearchVariableTable variable : variables) {
                if (variable.getName().equals(variableSnapshot.getName())) {
                    var = variable;
                    break;
                }
            }
            if (var == null) {
                var =  variableSnapshot.newEntity();
                var.setViewid(view.getId().toString());
                getCurrentSession().save(var);
            } else {
                variableSnapshot.updateEntity(var);
                getCurrentSession().update(var);
            }
        }
    }

    private void synchronizeViewProtection(UserSearchViewTable view, SearchViewSnapshot snapshot) {
        List<UserSearchViewProtectionTable> protections = getCurrentSession().createCriteria(UserSearchViewProtectionTable.class)
                .add(Restrictions.eq("viewId", view.getId()))
                .list();
        for (SearchViewProtectionSnapshot protectionSnapshot : snapshot.getProtections()) {
            // A protection is skipped when its target is not found. The group lookup is used when
            // the flag is the string "true", and the user lookup for any other value, including
            // null.
            if ("true".equals(protectionSnapshot.getIsGroup())) {
                if (groupExists(protectionSnapshot.getShareUserId())) {
                    continue;
                }
            } else if (userExists(protectionSnapshot.getShareUserId())) {
                continue;
            }
            boolean exists = false;
            for (UserSearchViewProtectionTable protection : protections) {
                // An existing row counts as a match only when both the flag string and the shared
                // id are equal, compared case-sensitively. Any snapshot entry without a match gets
                // a new row.
                if (protection.getIsGroup().equals(protectionSnapshot.getIsGroup())
                        && protection.getShareUserId().equals(protectionSnapshot.getShareUserId())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                UserSearchViewProtectionTable prot = protectionSnapshot.newEntity();
                prot.setViewId(view.getId());
                getCurrentSession().save(prot);
            }
        }
    }

    // Returns true when no such user is found
    private boolean userExists(String username) {
        return userService.getUser(username) == null;
    }

    // Returns true when no such group is found
    private boolean groupExists(String group) {
        return userService.getGroup(group) == null;
    }
}
