/*
 * Stores and loads Domain entities, keyed by Long id, through the inherited Hibernate DAO.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class DomainDaoImpl extends HibernateEditableDao<Domain, Long> implements DomainDao {

}
