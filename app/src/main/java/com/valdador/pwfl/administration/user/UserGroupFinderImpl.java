/*
 * Looks up one group by exact name, optionally join-fetching the given association paths.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class UserGroupFinderImpl extends BaseFinderImpl<UserGroup, Long, UserGroupDao> implements UserGroupFinder {

    @Autowired
    public UserGroupFinderImpl(UserGroupDao dao) {
        // Sets the dao field inherited from BaseFinderImpl that the query runs through.
        this.dao = dao;
    }

    @Override
    @Transactional(readOnly = true)
    public UserGroup findByName(String name, String... fetchPaths) {
        DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
        dc.add(Restrictions.eq("name", name));
        // Each path, for example users, is fetched in the same query instead of lazily.
        for (String path : fetchPaths) {
            dc.setFetchMode(path, FetchMode.JOIN);
        }
        // no row limit: a fetched collection would keep only the rows within it
        List<UserGroup> groups = dao.findByCriteria(dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY));
        // Distinct root entities collapse the rows a fetch join repeats, so the first element is
        // the group; null when no group has that name.
        return groups.isEmpty() ? null : groups.get(0);
    }
}
