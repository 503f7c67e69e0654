/*
 * Contract for filters that turn themselves into a Hibernate Criterion.
 */
package com.valdador.pwfl.search.hibernate;

import org.hibernate.criterion.Criterion;

public interface HibernateFilter {

	public Criterion buildCriterion();
	
}
