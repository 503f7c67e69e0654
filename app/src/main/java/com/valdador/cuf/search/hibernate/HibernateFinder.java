/*
 * Answers a query definition with two reads of its entity type inside one read-only transaction: a
 * row count of all entities, then the entities themselves, paged by the definition's start and
 * limit. The count ignores paging, so it is the total the page belongs to.
 */
package com.valdador.cuf.search.hibernate;

import com.valdador.pwfl.search.CountedResult;

import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/** Reads the entities a query definition names through Hibernate: the page with the number of them all. */
@Repository
public class HibernateFinder {

	@Autowired
	private SessionFactory sessionFactory;

	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public <T> CountedResult<T> findCounted(HibernateQueryDefinition definition) {
		// Both queries run on the current session, which the surrounding transaction provides, and
		// the count runs first.
		Number total = (Number) DetachedCriteria.forClass(definition.getType()).setProjection(Projections.rowCount())
				.getExecutableCriteria(sessionFactory.getCurrentSession()).uniqueResult();
		org.hibernate.Criteria criteria = DetachedCriteria.forClass(definition.getType())
				.getExecutableCriteria(sessionFactory.getCurrentSession());
		if (definition.getStart() != null) {
			criteria.setFirstResult(definition.getStart());
		}
		// A null, zero or negative limit leaves the page unbounded, so limit 0 with start 20
		// returns every entity from the twenty-first on.
		if (definition.getLimit() != null && definition.getLimit() > 0) {
			criteria.setMaxResults(definition.getLimit());
		}
		return new CountedResult<>(total.longValue(), (List<T>) criteria.list());
	}
}
