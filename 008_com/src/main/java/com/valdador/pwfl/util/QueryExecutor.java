/*
 * Declares the data-access operations of a Hibernate Session: criteria lookups with optional
 * paging, a single-result lookup, SQL and HQL query creation, saving and updating entities, raw
 * update statements, and counting or building SQL queries from an SQLBuilder.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.search.sql.SQLBuilder;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;

public interface QueryExecutor {

    Session getSession();

    List findByCriteria(DetachedCriteria criteria);

    List findByCriteria(DetachedCriteria criteria, Integer firstResult, Integer maxResults);

    Object findOne(DetachedCriteria criteria);

    void executeUpdate(String query);

    List list(SQLQuery query);

    SQLQuery createSQLQuery(String query);

    void update(Object object);

    void save(Object object);

    Long count(SQLBuilder sqlBuilder);

    SQLQuery createSQLQuery(SQLBuilder sqlBuilder);

    SQLQuery createSQLQuery(SQLBuilder sqlBuilder, Integer firstResult, Integer maxResult);

    Query createQuery(String query);
}
