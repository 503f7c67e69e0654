/*
 * Persistence for User entities keyed by Long; every operation is inherited from
 * HibernateEditableDao.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class UserDaoImpl extends HibernateEditableDao<User, Long> implements UserDao {

}
