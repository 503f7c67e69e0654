/*
 * Copies saved search views, with their variables and sharing entries, into the database through
 * Hibernate criteria on the current session. Each view snapshot is matched by view name and user
 * name, and a missing view is saved first so that its id can key its variable and protection rows,
 * which store that id as text. Variables are matched by name and then inserted or updated.
 * Protections are only inserted. Snapshots whose owner or share target the user service cannot
 * find are skipped.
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

public class SearchViewsSynchronization extends Synchronization<SearchViewsMapping>{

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
		Session session = this.getCurrentSession();
		for (SearchViewSnapshot snapshot : mapping.getViews()){
			// userExists returns true when the user is missing, so views whose owner is not found
			// are skipped.
			if (userExists(snapshot.getUserName())){
				continue;
			}
			
			// uniqueResult throws if more than one row matches, so each view name and user name
			// pair must be unique.
			UserSearchViewTable view = (UserSearchViewTable) session.createCriteria(UserSearchViewTable.class)
					.add(Restrictions.eq("viewName", snapshot.getViewName()))
					.add(Restrictions.eq("userName", snapshot.getUserName()))
					.uniqueResult();
			
			if (view == null){
				view = snapshot.newEntity();
				// Saving gives the new view the id that is read right after for the child rows.
				session.save(view);
			}
			
			synchronizeViewVariables(view, snapshot);
			synchronizeViewProtection(view, snapshot);
		}
	}

	private void synchronizeViewVariables(UserSearchViewTable view, SearchViewSnapshot snapshot) {
		@SuppressWarnings("unchecked")
		List<AdvanceSearchVariableTable> variables = this.getCurrentSession().createCriteria(AdvanceSearchVariableTable.class)
				.add(Restrictions.eq("viewid", view.getId().toString())).list();
		
		for (SearchViewVariableSnapshot variableSnapshot : snapshot.getVariables()){
			AdvanceSearchVariableTable target = null;
			for (AdvanceSearchVariableTable variable : variables){
				if (variable.getName().equals(variableSnapshot.getName())){
					target = variable;
					break;
				}
			}
			
			if (target == null){
				target = variableSnapshot.newEntity();
				target.setViewid(view.getId().toString());
				this.getCurrentSession().save(target);
			} else {
				variableSnapshot.updateEntity(target);
				this.getCurrentSession().update(target);
			}
		}
	}

	private void synchronizeViewProtection(UserSearchViewTable view, SearchViewSnapshot snapshot) {
		@SuppressWarnings("unchecked")
		List<UserSearchViewProtectionTable> protections = this.getCurrentSession().createCriteria(UserSearchViewProtectionTable.class)
				.add(Restrictions.eq("viewId", view.getId().toString())).list();
		
		for (SearchViewProtectionSnapshot protectionSnapshot : snapshot.getProtections()){
			// Only the exact text "true" selects the group lookup. Any other value, null included,
			// checks users. Both helpers return true for a missing name, so unknown share targets
			// are skipped.
			if ("true".equals(protectionSnapshot.getIsGroup()) ? groupExists(protectionSnapshot.getShareUserId()) :
					userExists(protectionSnapshot.getShareUserId())){
				continue;
			}
						
			boolean exists = false;
			for (UserSearchViewProtectionTable protection : protections){
				// A protection counts as present when both its isGroup text and its shareUserId
				// equal the snapshot's. A match is not updated.
				if (protection.getIsGroup().equals(protectionSnapshot.getIsGroup()) && protection.getShareUserId().equals(protectionSnapshot.getShareUserId())){
					exists = true;
					break;
				}
			}
			
			if (!exists){
				UserSearchViewProtectionTable prot = protectionSnapshot.newEntity();
				prot.setViewId(view.getId().toString());
				getCurrentSession().save(prot);
			}
		}
	}
	
	// Returns true when no user with this name is found
	private boolean userExists(String username){
		return userService.getUser(username) == null;
	}
	
	// Returns true when no group with this name is found
	private boolean groupExists(String group){
		return userService.getGroup(group) == null;
	}

}
