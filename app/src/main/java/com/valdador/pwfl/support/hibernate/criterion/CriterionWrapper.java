package com.valdador.pwfl.support.hibernate.criterion;

/**
 * Package-private, like TypeWrapper: Subqueries hands these out as Criterion.
 */
class CriterionWrapper implements Criterion {

	private final org.hibernate.criterion.Criterion wrappedCriterion;

	CriterionWrapper(final org.hibernate.criterion.Criterion wrappedCriterion) {
		this.wrappedCriterion = wrappedCriterion;
	}

	@Override
	public org.hibernate.criterion.Criterion unwrap() {
		return wrappedCriterion;
	}
}
