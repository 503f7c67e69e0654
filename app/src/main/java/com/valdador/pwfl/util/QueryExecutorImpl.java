/*
 * Wraps the Hibernate session for criteria, HQL and native SQL. Read methods run in read-only
 * transactions and writes in read-write ones. Methods without @Transactional only build queries,
 * so they need a session bound by the caller's transaction. SQLBuilder queries go through bind
 * before scalars or paging are applied.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLQueryBuilder;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs queries on the current Hibernate session. The SQL of an SQLBuilder comes with its filters'
 * values, named parameters and scalars bound; its count uses the builder's count query.
 */
@Repository
@SuppressWarnings("rawtypes")
public class QueryExecutorImpl implements QueryExecutor {

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	public Session getSession() {
		// getCurrentSession returns the session bound to the running transaction, so the queries
		// made here share it.
		return sessionFactory.getCurrentSession();
	}

	@Override
	@Transactional(readOnly = true)
	public List findByCriteria(DetachedCriteria criteria) {
		return criteria.getExecutableCriteria(getSession()).list();
	}

	@Override
	@Transactional(readOnly = true)
	public List findByCriteria(DetachedCriteria criteria, Integer firstResult, Integer maxResults) {
		// Null bounds leave the criteria unlimited; the setters are called only for values that
		// are present.
		org.hibernate.Criteria executable = criteria.getExecutableCriteria(getSession());
		if (firstResult != null) {
			executable.setFirstResult(firstResult);
		}
		if (maxResults != null) {
			executable.setMaxResults(maxResults);
		}
		return executable.list();
	}

	@Override
	@Transactional(readOnly = true)
	public Object findOne(DetachedCriteria criteria) {
		// Asks for at most one row from offset 0, so a query matching many rows returns only its
		// first; no rows gives null.
		List found = findByCriteria(criteria, 0, 1);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	@Transactional
	public void executeUpdate(String query) {
		// Runs the native SQL as an update in a writable transaction; the count of changed rows is
		// dropped.
		getSession().createNativeQuery(query).executeUpdate();
	}

	@Override
	@Transactional(readOnly = true)
	public List list(SQLQuery query) {
		return query.list();
	}

	@Override
	public SQLQuery createSQLQuery(String query) {
		return getSession().createNativeQuery(query);
	}

	@Override
	@Transactional
	public void update(Object object) {
		getSession().update(object);
	}

	@Override
	@Transactional
	public void save(Object object) {
		getSession().save(object);
	}

	@Override
	@Transactional(readOnly = true)
	public Long count(SQLBuilder sqlBuilder) {
		// Called only for its effect on the builder; its SQL is discarded and the count query is
		// read afterwards.
		sqlBuilder.buildQuery();
		SQLQuery query = bind(getSession().createNativeQuery(sqlBuilder.getCountQuery()), sqlBuilder);
		// Number covers whatever numeric type the database driver returns for the count.
		return ((Number) query.uniqueResult()).longValue();
	}

	@Override
	public SQLQuery createSQLQuery(SQLBuilder sqlBuilder) {
		return createSQLQuery(sqlBuilder, null, null);
	}

	@Override
	public SQLQuery createSQLQuery(SQLBuilder sqlBuilder, Integer firstResult, Integer maxResult) {
		// Bound before scalars and paging; scalars are added only when the builder asks for them,
		// otherwise rows come back with Hibernate's own column types.
		SQLQuery query = bind(getSession().createNativeQuery(sqlBuilder.buildQuery()), sqlBuilder);
		if (sqlBuilder.isUseScalars()) {
			sqlBuilder.getScalars().forEach(query::addScalar);
		}
		if (firstResult != null) {
			query.setFirstResult(firstResult);
		}
		if (maxResult != null) {
			query.setMaxResults(maxResult);
		}
		return query;
	}

	@Override
	public Query createQuery(String query) {
		return getSession().createQuery(query);
	}

	private static SQLQuery bind(SQLQuery query, SQLBuilder sqlBuilder) {
		// Filter values first, then single named parameters, then lists for collection parameters
		// such as IN lists.
		SQLQueryBuilder.setFilterValues(query, sqlBuilder.getFilters());
		sqlBuilder.getParameters().forEach(query::setParameter);
		sqlBuilder.getParametersList().forEach(query::setParameterList);
		return query;
	}
}
