/*
 * Builds Hibernate detached criteria for organizational units and hands them to the DAO or to the
 * inherited counted-result helper. Lookups by symbol, name and parent share one base criteria that
 * orders by symbol, join-fetches the requested paths and collapses duplicate roots; the paged
 * search composes optional filters instead. User and role filters run as subqueries over positions
 * projected to unit ids, so a unit reached through several positions comes back once. The
 * descendant walk runs in memory over the lazy sub-unit sets, inside the read-only transaction.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.administration.structure.exception.OrganizationalUnitNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.translation.configElements.OrganizationalUnitTranslation;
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
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries over organizational units. Text criteria match anywhere in the value, ignoring case; a
 * blank criterion is left out. A user's units are the units of the user's positions.
 */
@Repository
public class OrganizationalUnitFinderImpl extends BaseFinderImpl<OrganizationalUnit, Long, OrganizationalUnitDao>
        implements OrganizationalUnitFinder {

    @Autowired
    public OrganizationalUnitFinderImpl(OrganizationalUnitDao dao) {
        this.dao = dao;
    }

    @Override
    @Transactional(readOnly = true)
    public OrganizationalUnit findBySymbol(String symbol, String... fetches) {
        // Symbol is unique, so findOne sees at most one match.
        return dao.findOne(criteria(fetches).add(Restrictions.eq("symbol", symbol)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<OrganizationalUnit> findByName(String name, String... fetches) {
        return dao.findByCriteria(criteria(fetches).add(Restrictions.eq("name", name)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<OrganizationalUnit> getSubOrganizationalUnits(Long parentId) throws OrganizationalUnitNotFoundException {
        // The existence check comes first so an unknown parent id raises
        // OrganizationalUnitNotFoundException. Without it the caller would get an empty list,
        // which is also the answer for a unit that has no children.
        if (dao.get(parentId) == null) {
            throw new OrganizationalUnitNotFoundException(String.valueOf(parentId));
        }
        // Only direct children; deeper levels are walked by getSubOrganizationalUnitsForUser.
        return dao.findByCriteria(criteria().createAlias("higherOrganizationalUnit", "parent").add(Restrictions.eq("parent.id", parentId)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<OrganizationalUnit> findByUserName(String userName, String... fetches) throws UserNotFoundException {
        // Gives an empty list when the user holds no position, or none of the user's positions has
        // a unit.
        return dao.findByCriteria(criteria(fetches).add(Subqueries.propertyIn("id", unitsOfUser(userName))));
    }

    /**
     * The user's units and every unit below them.
     */
    @Override
    @Transactional(readOnly = true)
    public List<OrganizationalUnit> getSubOrganizationalUnitsForUser(String userName) throws UserNotFoundException {
        // Insertion order is kept: first the user's own units, ordered by symbol, then each deeper
        // level. Within a level, children follow their set's iteration order, not symbol order.
        Set<OrganizationalUnit> units = new LinkedHashSet<>();
        List<OrganizationalUnit> level = findByUserName(userName);
        while (!level.isEmpty()) {
            List<OrganizationalUnit> next = new ArrayList<>();
            for (OrganizationalUnit unit : level) {
                // The set doubles as the visited guard. A unit already collected is not expanded
                // again, so a loop in higher-unit links, or a unit reached twice, still ends the
                // walk. Example: the user's unit A has children B and C, and B has child D; the
                // result is A, then B and C in either order, then D.
                if (units.add(unit)) {
                    // Lazy collection, loaded on access, so it needs the open transaction.
                    next.addAll(unit.getSubOrganizationalUnits());
                }
            }
            level = next;
        }
        return new ArrayList<>(units);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<OrganizationalUnit> find(String symbol, String name, String description, String parentSymbol, Integer start,
            Integer limit, Sorter sorter) {
        // Same search with no user filter and no role filter.
        return find(symbol, name, description, parentSymbol, null, null, start, limit, sorter);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<OrganizationalUnit> find(String symbol, String name, String description, String parentSymbol, String userName,
            String roleName, Integer start, Integer limit, Sorter sorter) {
        DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnit.class);
        // Reuses the position finder's case-insensitive contains match, which skips blank values.
        PositionFinderImpl.like(dc, "symbol", symbol);
        PositionFinderImpl.like(dc, "name", name);
        PositionFinderImpl.like(dc, "description", description);
        if (StringUtils.isNotBlank(parentSymbol)) {
            // Inner join on the parent: top-level units drop out whenever a parent symbol is
            // given, and the symbol must match exactly.
            dc.createAlias("higherOrganizationalUnit", "parent").add(Restrictions.eq("parent.symbol", parentSymbol));
        }
        if (StringUtils.isNotBlank(userName)) {
            dc.add(Subqueries.propertyIn("id", unitsOfUser(userName)));
        }
        if (StringUtils.isNotBlank(roleName)) {
            // Keeps units where some position grants a role whose roleName equals the value
            // exactly; roleId is not compared here.
            dc.add(Subqueries.propertyIn("id", DetachedCriteria.forClass(Position.class)
                    .createAlias("roles", "role")
                    .add(Restrictions.eq("role.roleName", roleName))
                    .setProjection(Projections.property("organizationalUnit.id"))));
        }
        return getCountedResult(dc, sorter, start, limit);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<OrganizationalUnitTranslation> findTranslationsForLocale(Locale locale, String... fetches) {
        // Translations are matched on the locale's toString form, for example "pl_PL" for
        // Locale("pl", "PL").
        DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnitTranslation.class).add(Restrictions.eq("locale", locale.toString()));
        for (String fetch : fetches) {
            dc.setFetchMode(fetch, FetchMode.JOIN);
        }
        // The DAO is typed for units, so the result is cast through List<?> to reach the
        // translation type.
        return (List<OrganizationalUnitTranslation>) (List<?>) dao.findByCriteria(dc);
    }

    /**
     * Projects the unit ids of positions held by userName. The inner join on user leaves out
     * positions nobody holds.
     */
    private static DetachedCriteria unitsOfUser(String userName) {
        return DetachedCriteria.forClass(Position.class)
                .createAlias("user", "user")
                .add(Restrictions.eq("user.userName", userName))
                .setProjection(Projections.property("organizationalUnit.id"));
    }

    private static DetachedCriteria criteria(String... fetches) {
        DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnit.class).addOrder(Order.asc("symbol"));
        for (String fetch : fetches) {
            dc.setFetchMode(fetch, FetchMode.JOIN);
        }
        // Join-fetching a collection repeats the root row once per element; this transformer folds
        // those rows back into one entity each.
        return dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    }
}
