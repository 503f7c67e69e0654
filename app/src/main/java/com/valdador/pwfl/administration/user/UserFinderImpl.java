/*
 * Answers user queries: one user by exact or case-insensitive name or by e-mail, lists of users by
 * role, position, organizational unit or group, and sorted, paged, counted results by group or by
 * filters. Name lookups join-fetch the requested paths and take the first distinct root entity.
 * Set lookups build a distinct id projection with ids(), add the joins their condition needs, then
 * match users against it in an outer query that either returns every match ordered by user name or
 * goes through getCountedResult.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.structure.role.RoleFilter;
import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Hibernate;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.sql.JoinType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries over users. Restrictions on groups, positions, units and roles are matched in a subquery
 * of user ids, so a user is returned once however many of its rows match. An expanded user comes
 * with its groups and positions loaded.
 */
@Repository
public class UserFinderImpl extends BaseFinderImpl<User, Long, UserDao> implements UserFinder {

    @Autowired
    public UserFinderImpl(UserDao dao) {
        // Sets the dao field inherited from BaseFinderImpl, which the queries here call.
        this.dao = dao;
    }

    @Override
    @Transactional(readOnly = true)
    public User findByUserName(String userName, String... fetchPaths) {
        // Not expanded: groups and positions stay lazy unless named in fetchPaths.
        return findByUserName(userName, false, fetchPaths);
    }

    @Override
    @Transactional(readOnly = true)
    public User findByUserName(String userName, boolean expanded, String... fetchPaths) {
        DetachedCriteria dc = DetachedCriteria.forClass(User.class).add(Restrictions.eq("userName", userName));
        return findUnique(dc, expanded, fetchPaths);
    }

    @Override
    @Transactional(readOnly = true)
    public User findByUserNameIgnoreCase(String userName, boolean expanded, String... fetchPaths) {
        // Matches regardless of case, so ADMIN finds admin; when stored names differ only by case,
        // no order here picks which one comes first.
        DetachedCriteria dc = DetachedCriteria.forClass(User.class).add(Restrictions.eq("userName", userName).ignoreCase());
        return findUnique(dc, expanded, fetchPaths);
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> findByRoleId(Long roleId) {
        // Inner joins positions to roles: a user matches when any of its positions holds the role
        // with this id.
        return findWhereIdIn(ids().createAlias("positions", "positions").createAlias("positions.roles", "roles")
                .add(Restrictions.eq("roles.id", roleId)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> findByPositionIds(List<Long> positionIds) {
        // A null or empty list returns an empty list without querying, so no empty IN clause is
        // built.
        if (positionIds == null || positionIds.isEmpty()) {
            return new ArrayList<>();
        }
        return findWhereIdIn(ids().createAlias("positions", "positions").add(Restrictions.in("positions.id", positionIds)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> findByRoles(List<RoleFilter> roles) {
        // Same early empty result as findByPositionIds.
        if (roles == null || roles.isEmpty()) {
            return new ArrayList<>();
        }
        // Filters are ORed, fields within one filter ANDed, and null fields ignored: filters
        // {roleId R, packageId P} and {processDefId D} give (roleId = R and packageId = P) or
        // processDefId = D.
        Disjunction anyRole = Restrictions.disjunction();
        for (RoleFilter role : roles) {
            Conjunction match = Restrictions.conjunction();
            if (role.getRoleId() != null) {
                match.add(Restrictions.eq("roles.roleId", role.getRoleId()));
            }
            if (role.getPackageId() != null) {
                match.add(Restrictions.eq("roles.packageId", role.getPackageId()));
            }
            if (role.getProcessDefId() != null) {
                match.add(Restrictions.eq("roles.processDefId", role.getProcessDefId()));
            }
            anyRole.add(match);
        }
        return findWhereIdIn(ids().createAlias("positions", "positions").createAlias("positions.roles", "roles").add(anyRole));
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> findByOUs(List<String> ouNames) {
        if (ouNames == null || ouNames.isEmpty()) {
            return new ArrayList<>();
        }
        // Keeps users with a position in any organizational unit whose name is listed.
        return findWhereIdIn(ids().createAlias("positions", "positions").createAlias("positions.organizationalUnit", "organizationalUnit")
                .add(Restrictions.in("organizationalUnit.name", ouNames)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> findByOU(String ouName) {
        return findByOUs(Collections.singletonList(ouName));
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<User> findByGroups(List<String> groupNames, Sorter sort, int offset, int limit) {
        DetachedCriteria dc = DetachedCriteria.forClass(User.class);
        // With no group names, the always-false 1=0 condition yields an empty counted result
        // through the same query path instead of an empty IN list.
        if (groupNames == null || groupNames.isEmpty()) {
            dc.add(Restrictions.sqlRestriction("1=0"));
        } else {
            dc.add(Subqueries.propertyIn("objectId", groupMembers(groupNames)));
        }
        return getCountedResult(dc, sort, offset, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> findByCriteria(DetachedCriteria criteria, Integer offset, Integer limit, boolean expanded) {
        // Offset and limit go to the dao as given; only the loaded page is expanded.
        List<User> users = dao.findByCriteria(criteria, offset, limit);
        if (expanded) {
            users.forEach(UserFinderImpl::expand);
        }
        return users;
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> findByGroup(String groupName) {
        return findByGroups(Collections.singletonList(groupName));
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> findByGroups(List<String> groupNames) {
        if (groupNames == null || groupNames.isEmpty()) {
            return new ArrayList<>();
        }
        return findWhereIdIn(groupMembers(groupNames));
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> findUserNamesByGroups(List<String> groupNames) {
        // Names come in user-name order from findByGroups; null or empty input gives an empty
        // list.
        return findByGroups(groupNames).stream().map(User::getUserName).collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<User> findByFilters(List<HibernateFilter> filters, UserSorter sort, int offset, int limit) {
        // Left joins let one filter test groups, positions, units or roles while users lacking
        // them can still match filters that ignore them.
        DetachedCriteria ids = ids()
                .createAlias("groups", "groups", JoinType.LEFT_OUTER_JOIN)
                .createAlias("positions", "positions", JoinType.LEFT_OUTER_JOIN)
                .createAlias("positions.organizationalUnit", "organizationalUnit", JoinType.LEFT_OUTER_JOIN)
                .createAlias("positions.roles", "roles", JoinType.LEFT_OUTER_JOIN);
        if (filters != null) {
            for (HibernateFilter filter : filters) {
                // Each filter's criterion is added to the same subquery, so all filters must hold;
                // null filters match every user.
                ids.add(filter.buildCriterion());
            }
        }
        // Matching by id keeps the filter joins out of this query, so the count and the page are
        // counted in users, not joined rows.
        DetachedCriteria dc = DetachedCriteria.forClass(User.class).add(Subqueries.propertyIn("objectId", ids));
        return getCountedResult(dc, sort, offset, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<User> findByEmail(String email) {
        return Optional.ofNullable(dao.findOne(DetachedCriteria.forClass(User.class).add(Restrictions.eq("email", email))));
    }

    @Override
    @Transactional(readOnly = true)
    public long count(DetachedCriteria criteria, boolean distinct) {
        // Non-distinct counting is left to the dao; distinct counting replaces the criteria's
        // projection with a distinct count of user ids, which changes the criteria the caller
        // passed.
        if (!distinct) {
            return dao.countByCriteria(criteria);
        }
        criteria.setProjection(Projections.countDistinct("objectId"));
        return ((Number) ((List<?>) dao.findByCriteria(criteria)).get(0)).longValue();
    }

    private User findUnique(DetachedCriteria dc, boolean expanded, String... fetchPaths) {
        for (String path : fetchPaths) {
            dc.setFetchMode(path, FetchMode.JOIN);
        }
        // Collapses the rows a fetched collection repeats into one user, so the first element is
        // the whole user.
        dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        // no row limit: a fetched collection would keep only the rows within it
        List<User> users = dao.findByCriteria(dc);
        User user = users.isEmpty() ? null : users.get(0);
        if (user != null && expanded) {
            expand(user);
        }
        return user;
    }

    private static void expand(User user) {
        // Initializing both lazy collections here lets them be read after the read-only
        // transaction ends.
        Hibernate.initialize(user.getGroups());
        Hibernate.initialize(user.getPositions());
    }

    private static DetachedCriteria ids() {
        // Base for each subquery: the distinct ids of users, to which callers add joins and
        // conditions.
        return DetachedCriteria.forClass(User.class).setProjection(Projections.distinct(Projections.property("objectId")));
    }

    private static DetachedCriteria groupMembers(List<String> groupNames) {
        return ids().createAlias("groups", "groups").add(Restrictions.in("groups.name", groupNames));
    }

    private List<User> findWhereIdIn(DetachedCriteria ids) {
        // Returns every matching user ordered by user name, without paging.
        DetachedCriteria dc = DetachedCriteria.forClass(User.class).add(Subqueries.propertyIn("objectId", ids))
                .addOrder(Order.asc("userName"));
        return dao.findByCriteria(dc);
    }

    /**
     * Without a sorter users come by user name.
     */
    private CountedResult<User> getCountedResult(DetachedCriteria dc, Sorter sort, int offset, int limit) {
        return super.getCountedResult(dc, sort != null ? sort : new Sorter("userName", SortDirection.ASC), offset, limit);
    }
}
