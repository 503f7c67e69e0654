package com.valdador.pwfl.support.hibernate.criterion;

/**
 * A restriction built by this package; unwrap gives the Hibernate criterion it stands for.
 */
public interface Criterion {

	org.hibernate.criterion.Criterion unwrap();
}
