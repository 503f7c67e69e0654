/*
 * Hibernate repository for ActivityRedirection keyed by Long; its whole behaviour is inherited
 * from HibernateEditableDao.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class ActivityRedirectionDaoImpl extends HibernateEditableDao<ActivityRedirection, Long> implements ActivityRedirectionDao {
}
