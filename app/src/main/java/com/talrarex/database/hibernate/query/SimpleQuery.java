package com.talrarex.database.hibernate.query;

import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.hibernate.type.Type;

/**
 * A native SQL query whose rows come back as maps of their columns, or whose one value comes back
 * in the types of its scalar columns ({name, Hibernate type} pairs).
 */
public class SimpleQuery {

	private final String sql;
	private final Object[][] scalars;

	public SimpleQuery(String sql) {
		this(sql, new Object[0][]);
	}

	public SimpleQuery(String sql, Object[][] scalars) {
		this.sql = sql;
		this.scalars = scalars;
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

	/** The one value (or row) the query gives in the session, null when it gives none. */
	public Object uniqueResult(Session session) {
		NativeQuery<?> query = session.createNativeQuery(sql);
		for (Object[] scalar : scalars) {
			query.addScalar((String) scalar[0], (Type) scalar[1]);
		}
		return query.uniqueResult();
	}
}
