package com.talrarex.database.hibernate.query;

import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;
import java.util.Map;

import org.hibernate.transform.AliasToEntityMapResultTransformer;

/**
 * A native SQL query whose rows come back as maps of their columns.
 */
public class SimpleQuery {

	private final String sql;

	public SimpleQuery(String sql) {
		this.sql = sql;
	}

	/** The rows from start, at most limit of them (all with limit 0). */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<Map<String, Object>> list(int start, int limit) {
		return TransactionWrapper.get().doInHibernateTransaction(session -> {
			org.hibernate.query.NativeQuery<?> query = session.createNativeQuery(sql);
			query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
			query.setFirstResult(start);
			if (limit > 0) {
				query.setMaxResults(limit);
			}
			return (List<Map<String, Object>>) query.list();
		});
	}
}
