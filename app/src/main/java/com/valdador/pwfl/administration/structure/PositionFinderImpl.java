/*
 * Builds Hibernate criteria over positions for exact lookups, paged searches and filter-driven
 * queries. It then walks the loaded position hierarchy in memory to turn a user's positions into
 * the names of users above or below them. Exact lookups share a base criteria ordered by symbol,
 * with the requested join fetches and distinct roots; paged searches start from search, which adds
 * optional contains matches and an exact unit symbol. The hierarchy methods follow lazy links
 * inside the read-only transaction, never revisit a position and drop the user's own name from the
 * result.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.translation.configElements.PositionTranslation;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries over positions. Text criteria match anywhere in the value, ignoring case; a blank
 * criterion is left out. A user's subordinates hold the positions under the user's positions, the
 * superiors hold the positions above them.
 */
@Repository
public class PositionFinderImpl extends BaseFinderImpl<Position, Long, PositionDao> implements PositionFinder {

    @Autowired
    public PositionFinderImpl(PositionDao dao) {
        this.dao = dao;
    }

    @Override
    @Transactional(readOnly = true)
    public Position getPosition(Long id, String... fetches) {
        // The fetch paths go to the DAO's get together with the id.
        return dao.get(id, fetches);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Position> findByUserName(String userName, String... fetches) throws UserNotFoundException {
        // Inner join on user: a user who holds no position gets an empty list.
        DetachedCriteria dc = criteria(fetches).createAlias("user", "user").add(Restrictions.eq("user.userName", userName));
        return dao.findByCriteria(dc);
    }

    @Override
    @Transactional(readOnly = true)
    public Position findBySymbol(String symbol, String... fetches) {
        return dao.findOne(criteria(fetches).add(Restrictions.eq("symbol", symbol)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Position> findByRole(Long roleId, String... fetches) {
        // Matches the role's database id, not its participant id.
        return dao.findByCriteria(criteria(fetches).createAlias("roles", "role").add(Restrictions.eq("role.id", roleId)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Position> findByOUSymbols(List<String> ouSymbols, String... fetches) {
        // A null or empty list returns a new empty list without querying, since an IN with no
        // values is not valid SQL on most databases.
        if (ouSymbols == null || ouSymbols.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.findByCriteria(criteria(fetches).createAlias("organizationalUnit", "ou").add(Restrictions.in("ou.symbol", ouSymbols)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Position> findByName(String name, String... fetches) {
        return dao.findByCriteria(criteria(fetches).add(Restrictions.eq("name", name)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Position> findAvailablePositions(String... fetches) {
        // Selects positions that nobody holds.
        return dao.findByCriteria(criteria(fetches).add(Restrictions.isNull("user")));
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<Position> find(String symbol, String name, String description, String ouSymbol, Integer start, Integer limit, Sorter sorter) {
        return getCountedResult(search(symbol, name, description, ouSymbol), sorter, start, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<Position> findByHigherPositionSymbol(String higherPositionSymbol, String name, String description, String ouSymbol,
            Integer start, Integer limit, Sorter sorter) {
        // search gets a null symbol, so no symbol filter applies. The higher position's symbol
        // must match exactly, and the inner join leaves out positions with no higher position.
        DetachedCriteria dc = search(null, name, description, ouSymbol).createAlias("higherPosition", "higherPosition")
                .add(Restrictions.eq("higherPosition.symbol", higherPositionSymbol));
        return getCountedResult(dc, sorter, start, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<Position> findByFilters(HibernateFilter filter, Pagination pagination) {
        // Left outer joins let a filter name organizationalUnit.* and user.* properties without
        // dropping positions that have no unit or no holder. A null filter returns every position.
        DetachedCriteria dc = DetachedCriteria.forClass(Position.class)
                .createAlias("organizationalUnit", "organizationalUnit", JoinType.LEFT_OUTER_JOIN)
                .createAlias("user", "user", JoinType.LEFT_OUTER_JOIN);
        if (filter != null) {
            dc.add(filter.buildCriterion());
        }
        return getCountedResult(dc, pagination);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PositionTranslation> findTranslationsForLocale(Locale locale, String... fetches) {
        DetachedCriteria dc = DetachedCriteria.forClass(PositionTranslation.class).add(Restrictions.eq("locale", locale.toString()));
        for (String fetch : fetches) {
            dc.setFetchMode(fetch, FetchMode.JOIN);
        }
        return (List<PositionTranslation>) (List<?>) dao.findByCriteria(dc);
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getUserDirectSubordinates(String userName) {
        Set<String> subordinates = new LinkedHashSet<>();
        // subPositions is join-fetched in the same query; only one level down is read.
        for (Position position : findByUserName(userName, "subPositions")) {
            addUsers(position.getSubPositions(), subordinates);
        }
        // A user who also holds a position under one of their own is not reported as their own
        // subordinate. Example: the user's positions P1 and P2 both sit above S, which bob holds;
        // the result is ["bob"], listed once.
        subordinates.remove(userName);
        return new ArrayList<>(subordinates);
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getUserAllSubordinates(String userName) {
        Set<String> subordinates = new LinkedHashSet<>();
        Set<Position> visited = new LinkedHashSet<>();
        // Breadth-first walk. The starting positions are not put in visited; only the positions
        // found below them are.
        List<Position> level = new ArrayList<>(findByUserName(userName));
        while (!level.isEmpty()) {
            List<Position> next = new ArrayList<>();
            for (Position position : level) {
                for (Position sub : position.getSubPositions()) {
                    // visited lets each position be expanded at most once, which ends the loop
                    // even when subPositions links form a cycle.
                    if (visited.add(sub)) {
                        next.add(sub);
                    }
                }
            }
            // Users are added level by level, so nearer subordinates come before deeper ones in
            // the list.
            addUsers(next, subordinates);
            level = next;
        }
        subordinates.remove(userName);
        return new ArrayList<>(subordinates);
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getUserSuperiors(String userName) {
        Set<String> superiors = new LinkedHashSet<>();
        Set<Position> visited = new LinkedHashSet<>();
        for (Position position : findByUserName(userName)) {
            Position higher = position.getHigherPosition();
            // Climbs from each of the user's positions. The climb stops at the top, at a cycle, or
            // at a position already climbed from another of the user's positions, whose superiors
            // are already collected. Free positions are passed through, not ended on. Example: P
            // under Q (free) under R, which alice holds, gives ["alice"].
            while (higher != null && visited.add(higher)) {
                if (higher.getUser() != null) {
                    superiors.add(higher.getUser().getUserName());
                }
                higher = higher.getHigherPosition();
            }
        }
        superiors.remove(userName);
        return new ArrayList<>(superiors);
    }

    /**
     * Free positions add nothing, and a name seen twice is kept once by the set.
     */
    private static void addUsers(Iterable<Position> positions, Set<String> userNames) {
        for (Position position : positions) {
            if (position.getUser() != null) {
                userNames.add(position.getUser().getUserName());
            }
        }
    }

    /**
     * Base criteria for exact lookups. DISTINCT_ROOT_ENTITY collapses the rows repeated by a
     * collection fetch such as subPositions.
     */
    private static DetachedCriteria criteria(String... fetches) {
        DetachedCriteria dc = DetachedCriteria.forClass(Position.class).addOrder(Order.asc("symbol"));
        for (String fetch : fetches) {
            dc.setFetchMode(fetch, FetchMode.JOIN);
        }
        return dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    }

    /**
     * Sets no order and no distinct transformer, unlike criteria.
     */
    private static DetachedCriteria search(String symbol, String name, String description, String ouSymbol) {
        DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
        like(dc, "symbol", symbol);
        like(dc, "name", name);
        like(dc, "description", description);
        if (StringUtils.isNotBlank(ouSymbol)) {
            dc.createAlias("organizationalUnit", "ou").add(Restrictions.eq("ou.symbol", ouSymbol));
        }
        return dc;
    }

    /**
     * Package-private so OrganizationalUnitFinderImpl can share it. Matches case-insensitively
     * anywhere in the value, so "adm" matches "Administration". A null, empty or whitespace-only
     * value adds no restriction.
     */
    static void like(DetachedCriteria dc, String property, String value) {
        if (StringUtils.isNotBlank(value)) {
            dc.add(Restrictions.ilike(property, value, MatchMode.ANYWHERE));
        }
    }
}
