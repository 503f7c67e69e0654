/*
 * Criteria queries over stored roles, each ordered by roleName. Position and user lookups pick
 * role ids through a subquery over the positions' role links, so a role granted by several
 * positions comes back once. Process lookups all go through findRoles, which filters by process
 * definition and by a name that may match either roleName or roleId.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries over roles. A role belongs to the process definition it is declared in (processDefId);
 * the process id given to the lookups is that definition's id, a blank criterion is left out. The
 * activity narrows nothing, since roles are declared per process definition.
 */
@Repository
public class RoleFinderImpl extends BaseFinderImpl<Role, Long, RoleDao> implements RoleFinder {

    @Autowired
    public RoleFinderImpl(RoleDao dao) {
        this.dao = dao;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Role> findByPosition(Long postionId) {
        // Ids of the roles granted by the position with postionId. A position with no roles, or an
        // unknown id, gives an empty list.
        return dao.findByCriteria(DetachedCriteria.forClass(Role.class).add(Subqueries.propertyIn("id", DetachedCriteria.forClass(Position.class)
                .createAlias("roles", "role")
                .add(Restrictions.eq("id", postionId))
                .setProjection(Projections.property("role.id")))).addOrder(Order.asc("roleName")));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Role> findByUserName(String userName) {
        // Every role granted by any position the user holds; the inner join on user skips
        // positions nobody holds.
        return dao.findByCriteria(DetachedCriteria.forClass(Role.class).add(Subqueries.propertyIn("id", DetachedCriteria.forClass(Position.class)
                .createAlias("roles", "role")
                .createAlias("user", "user")
                .add(Restrictions.eq("user.userName", userName))
                .setProjection(Projections.property("role.id")))).addOrder(Order.asc("roleName")));
    }

    @Override
    @Transactional(readOnly = true)
    public Role findByActivity(String processId, String activityId, String roleName) {
        List<Role> roles = findRoles(processId, activityId, roleName);
        // Takes the first match in roleName order, or null when nothing matches.
        return roles.isEmpty() ? null : roles.get(0);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Role> findByProcess(String processId) {
        // All roles of one process definition; a blank processId returns every stored role.
        return findRoles(processId, null, null);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Role> findRoles(String processId, String activityId, String roleName) {
        DetachedCriteria dc = DetachedCriteria.forClass(Role.class).addOrder(Order.asc("roleName"));
        if (StringUtils.isNotBlank(processId)) {
            dc.add(Restrictions.eq("processDefId", processId));
        }
        if (StringUtils.isNotBlank(roleName)) {
            // A caller may pass either the display name or the participant id: "clerk" matches a
            // role named clerk as well as a role whose roleId is clerk.
            dc.add(Restrictions.or(Restrictions.eq("roleName", roleName), Restrictions.eq("roleId", roleName)));
        }
        dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        return dao.findByCriteria(dc);
    }
}
