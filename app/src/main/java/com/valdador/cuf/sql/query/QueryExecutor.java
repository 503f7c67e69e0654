package com.valdador.cuf.sql.query;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs the client extensions' SQL statements on the program's database, in the current
 * transaction (the engine's, when an automatic task runs) or in one of its own.
 */
@Repository("cufQueryExecutor")
public class QueryExecutor {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Runs the statement with its parameters bound and answers the number of rows it changed.
	 */
	@Transactional
	public int executeUpdate(DMLQuery query) {
		Session session = sessionFactory.getCurrentSession();
		NativeQuery<?> nativeQuery = session.createNativeQuery(query.getQuery());
		for (ParamValue parameter : query.getParameters()) {
			nativeQuery.setParameter(parameter.getName(), parameter.getValue(), parameter.getType().getHibernateType());
		}
		return nativeQuery.executeUpdate();
	}
}
