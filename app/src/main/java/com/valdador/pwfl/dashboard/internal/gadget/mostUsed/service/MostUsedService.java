/*
 * Reads a user's most used rows from the current Hibernate session in read-only transactions. A
 * row is left out when a ban with the same user, type and parameter exists. The rest are paged by
 * offset and an optional limit.
 */
package com.valdador.pwfl.dashboard.internal.gadget.mostUsed.service;

import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.entities.MostUsed;

import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * What each user opens most, most often first, without what the user banned.
 */
@Service
public class MostUsedService {

    @Autowired
    private SessionFactory sessionFactory;

    @Transactional(readOnly = true)
    public List<MostUsed> getMostUsedByUser(String userId, int start, Integer limit) {
        // Nulls are compared as "" on both sides, so a ban with a null parameter hides a row whose
        // parameter is null or empty. The rows are ordered by count and then by last use, the
        // highest first.
        Query<MostUsed> query = sessionFactory.getCurrentSession().createQuery("from MostUsed m where m.userId = :user"
                        + " and not exists (from MostUsedBanned b where b.userId = m.userId and b.type = m.type"
                        + " and coalesce(b.param, '') = coalesce(m.param, '')) order by m.count desc, m.lastUsed desc", MostUsed.class)
                .setParameter("user", userId).setFirstResult(start);
        // With a null limit, every row from start on is returned.
        if (limit != null) {
            query.setMaxResults(limit);
        }
        return query.list();
    }

    @Transactional(readOnly = true)
    public MostUsed get(Long id) {
        // Returns null when no row has this id.
        return sessionFactory.getCurrentSession().get(MostUsed.class, id);
    }
}
