package com.valdador.pwfl.support.hibernate.criterion;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Typed wrapper around a Hibernate DetachedCriteria; the DAOs and Subqueries unwrap it.
 */
public class HibernateCriteria<T> {

	private final DetachedCriteria detachedCriteria;

	public HibernateCriteria(final DetachedCriteria detachedCriteria) {
		this.detachedCriteria = detachedCriteria;
	}

	public DetachedCriteria unwrap() {
		return detachedCriteria;
	}
}
