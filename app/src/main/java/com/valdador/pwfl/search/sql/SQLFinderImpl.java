/*
 * Each find builds its data query through one helper, which opens a native query on the current
 * Hibernate session and binds scalars, filter values, named parameters and parameter lists from
 * the builder. The paged variants then set the offset and page size, and add a separate count
 * query bound from the same builder. All run in read-only transactions, which supply the current
 * session.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.CountedResult;

import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs the SQL an SQLBuilder builds: its filters' values, its named parameters and parameter lists
 * bound, its scalars declared. Rows come as maps by column alias, or as beans of the result class
 * filled by alias; the total of a counted result comes from the builder's count query.
 */
@Repository
public class SQLFinderImpl implements SQLFinder {

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> find(SQLBuilder builder) {
		NativeQuery<?> query = query(builder.buildQuery(), builder, true);
		query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
		return (List<Map<String, Object>>) query.list();
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public CountedResult<Map<String, Object>> find(SQLBuilder builder, Integer start, Integer limit) {
		NativeQuery<?> query = page(query(builder.buildQuery(), builder, true), start, limit);
		query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
		return new CountedResult<>(count(builder), (List<Map<String, Object>>) query.list());
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public <T> List<T> find(SQLBuilder builder, Class<T> resultClass) {
		NativeQuery<?> query = query(builder.buildQuery(), builder, true);
		query.setResultTransformer(Transformers.aliasToBean(resultClass));
		return (List<T>) query.list();
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public <T> CountedResult<T> find(SQLBuilder builder, Class<T> resultClass, Integer start, Integer limit) {
		NativeQuery<?> query = page(query(builder.buildQuery(), builder, true), start, limit);
		query.setResultTransformer(Transformers.aliasToBean(resultClass));
		return new CountedResult<>(count(builder), (List<T>) query.list());
	}

	private long count(SQLBuilder builder) {
		// The count query gets the same filters and parameters but no scalars. Its single value is
		// cast to Number, so it must select one numeric column: a BigInteger 42 from COUNT(*)
		// becomes 42L.
		Object total = query(builder.getCountQuery(), builder, false).uniqueResult();
		return ((Number) total).longValue();
	}

	private NativeQuery<?> query(String sql, SQLBuilder builder, boolean withScalars) {
		NativeQuery<?> query = sessionFactory.getCurrentSession().createNativeQuery(sql);
		// Scalars are declared only for data queries and only when the builder asks for them; they
		// fix which aliases come back and their types.
		if (withScalars && builder.isUseScalars()) {
			builder.getScalars().forEach(query::addScalar);
		}
		SQLQueryBuilder.setFilterValues(query, builder.getFilters());
		builder.getParameters().forEach(query::setParameter);
		builder.getParametersList().forEach(query::setParameterList);
		return query;
	}

	private static NativeQuery<?> page(NativeQuery<?> query, Integer start, Integer limit) {
		// A null start or limit leaves that bound unset. Start 20 with limit 10 returns rows 21 to
		// 30, and a null limit returns every row from the start.
		if (start != null) {
			query.setFirstResult(start);
		}
		if (limit != null) {
			query.setMaxResults(limit);
		}
		return query;
	}
}
