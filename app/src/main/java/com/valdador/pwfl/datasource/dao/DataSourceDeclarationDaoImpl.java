/*
 * Hibernate DAO for declarations keyed by String id; its operations are inherited from
 * HibernateEditableDao.
 */
package com.valdador.pwfl.datasource.dao;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class DataSourceDeclarationDaoImpl extends HibernateEditableDao<DataSourceDeclaration, String> implements DataSourceDeclarationDao {

}
