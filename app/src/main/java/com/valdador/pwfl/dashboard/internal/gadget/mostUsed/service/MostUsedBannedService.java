/*
 * Records and clears the things each user has hidden from the most used list. Each method runs in
 * its own transaction on the current Hibernate session.
 */
package com.valdador.pwfl.dashboard.internal.gadget.mostUsed.service;

import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.entities.MostUsedBanned;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * What users banned from their most used.
 */
@Service
public class MostUsedBannedService {

    @Autowired
    private SessionFactory sessionFactory;

    @Transactional
    public void saveIfNotExists(MostUsedBanned banned) {
        // A null parameter is sent as "", and the stored parameter is coalesced to "". A ban with
        // a null parameter therefore matches a stored null or "" and is not saved a second time.
        boolean exists = !sessionFactory.getCurrentSession()
                .createQuery("from MostUsedBanned where userId = :user and type = :type and coalesce(param, '') = :param")
                .setParameter("user", banned.getUserId()).setParameter("type", banned.getType())
                .setParameter("param", banned.getParam() == null ? "" : banned.getParam()).list().isEmpty();
        if (!exists) {
            sessionFactory.getCurrentSession().save(banned);
        }
    }

    @Transactional
    public void resetForUser(String userId) {
        // A bulk HQL delete removes every ban of the user in one statement.
        sessionFactory.getCurrentSession().createQuery("delete from MostUsedBanned where userId = :user")
                .setParameter("user", userId).executeUpdate();
    }
}
