/*
 * Persistence for UserGroup entities keyed by Long; every operation is inherited from
 * HibernateEditableDao.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class UserGroupDaoImpl extends HibernateEditableDao<UserGroup, Long> implements UserGroupDao {

}
