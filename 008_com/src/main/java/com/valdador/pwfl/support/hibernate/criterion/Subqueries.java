/*
 * Adapts Hibernate's static subquery restrictions to this package's wrapper types. Every method
 * takes a HibernateCriteria and unwraps it to the underlying Hibernate DetachedCriteria. It passes
 * that, with any property names or value, to the same-named org.hibernate.criterion.Subqueries
 * factory, then wraps the Hibernate result in a new CriterionWrapper. No state is kept between
 * calls, so the methods can be called in any order and each call returns a fresh wrapper. The
 * methods fall into four groups: existence tests, comparisons of one outer property with the
 * subquery, the same for several properties as a tuple, and comparisons of a fixed value with the
 * subquery.
 */
package com.valdador.pwfl.support.hibernate.criterion;

import lombok.experimental.UtilityClass;

/**
 * Lombok's UtilityClass makes the class final and gives it a private constructor that throws, so
 * it is only usable through its static methods.
 */
@UtilityClass
public class Subqueries {
	
	/**
	 * @see org.hibernate.criterion.Subqueries#exists(org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion exists(final HibernateCriteria<T> detachedCriteria) {
		// Unwrapping comes first; a null detachedCriteria throws a NullPointerException here,
		// before any Hibernate criterion is built.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		// Wrapping hands callers this package's Criterion rather than Hibernate's. EXISTS passes
		// when the subquery returns at least one row, whatever columns it projects.
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.exists(dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#notExists(org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion notExists(final HibernateCriteria<T> detachedCriteria) {
		// NOT EXISTS passes only when the subquery yields zero rows, so an empty subquery lets
		// every outer row through.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.notExists(dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyEqAll(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyEqAll(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// Compares the named outer property with every subquery value using = ALL. With results 5
		// and 5 a property of 5 passes, with 5 and 6 nothing passes, and under SQL rules an empty
		// result lets every row pass.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyEqAll(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyIn(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyIn(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// Property IN (subquery): with subquery values 1, 2 and 3, a property of 2 passes and 4
		// does not. The subquery must project a single column comparable to the property.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyIn(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyNotIn(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyNotIn(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// NOT IN form. Under SQL three-valued logic, a null among the subquery values makes no row
		// pass, because each comparison with null is unknown.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyNotIn(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyEq(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyEq(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// Plain = against the subquery, so the subquery must return at most one row; the database
		// raises an error when it returns more. An empty result compares as null and matches
		// nothing.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyEq(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertiesEq(String[], org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertiesEq(final String[] propertyNames, final HibernateCriteria<T> detachedCriteria) {
		// Names are compared as a tuple, so the array order must match the order of the columns
		// the subquery projects. For names a and b and a projection x, y, the test is (a, b) = (x,
		// y).
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertiesEq(propertyNames, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertiesNotEq(String[], org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertiesNotEq(final String[] propertyNames, final HibernateCriteria<T> detachedCriteria) {
		// Tuple inequality passes when at least one position differs, e.g. (1, 2) against (1, 3).
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertiesNotEq(propertyNames, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertiesIn(String[], org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertiesIn(final String[] propertyNames, final HibernateCriteria<T> detachedCriteria) {
		// Tuple IN passes when some subquery row equals the whole tuple: (1, 2) matches the row
		// (1, 2) but not (1, 3) or (2, 2).
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertiesIn(propertyNames, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertiesNotIn(String[], org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertiesNotIn(final String[] propertyNames, final HibernateCriteria<T> detachedCriteria) {
		// Passes only when no subquery row equals the tuple. As with the other tuple forms, the
		// array length must equal the number of projected columns.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertiesNotIn(propertyNames, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyNe(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyNe(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// Scalar comparison with the same single-row rule as propertyEq. An empty subquery yields
		// null, so the row fails rather than passing as different.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyNe(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyGt(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyGt(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// The property is the left operand, so this reads property > subquery: with the subquery
		// returning 10, only property values above 10 pass.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyGt(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyLt(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyLt(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// Mirror of propertyGt, property < subquery value: with 10 returned, 9 passes.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyLt(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyGe(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyGe(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// Inclusive form, so a property equal to the subquery value passes, e.g. 10 >= 10.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyGe(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyLe(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyLe(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// Inclusive less-than: with 10 returned, both 9 and 10 pass.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyLe(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyGtAll(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyGtAll(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// With > ALL the property must exceed the largest subquery value: with values 3 and 5, a
		// property of 7 passes and 4 fails. An empty subquery makes the test true for every row.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyGtAll(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyLtAll(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyLtAll(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// With < ALL the property must lie below the smallest value, so with 3 and 5 only
		// properties under 3 pass.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyLtAll(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyGeAll(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyGeAll(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// >= ALL with values 3 and 5: a property of 5 passes, 4 fails.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyGeAll(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyLeAll(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyLeAll(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// <= ALL with values 3 and 5: 3 passes, 4 fails.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyLeAll(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyGtSome(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyGtSome(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// With > SOME (the same as ANY) the property only needs to exceed the smallest value: with
		// 3 and 5, a property of 4 passes. An empty subquery makes the test false, the opposite of
		// the ALL forms.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyGtSome(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyLtSome(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyLtSome(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// < SOME with 3 and 5: 4 passes because it is below 5, and only values of 5 or more fail.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyLtSome(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyGeSome(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyGeSome(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// >= SOME with 3 and 5: 3 passes, 2 fails.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyGeSome(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#propertyLeSome(String, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion propertyLeSome(final String propertyName, final HibernateCriteria<T> detachedCriteria) {
		// <= SOME with 3 and 5: 5 passes, 6 fails.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.propertyLeSome(propertyName, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#eqAll(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion eqAll(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// From here on the left operand is a fixed value rather than a property of the outer
		// query. Unless the subquery is correlated, the outcome is therefore the same for every
		// outer row. eqAll(7, ...) passes when the subquery returns 7 and 7.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.eqAll(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#in(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion in(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// value IN (subquery): in(2, ...) passes when the subquery returns 1, 2 and 3.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.in(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#notIn(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion notIn(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// value NOT IN, with the same null rule as propertyNotIn.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.notIn(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#eq(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion eq(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// Scalar equality with a value; as with propertyEq, the subquery must yield at most one
		// row.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.eq(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#gt(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion gt(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// The given value is the left operand, so gt(10, ...) passes when the subquery returns 9.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.gt(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#lt(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion lt(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// lt(10, ...) passes when the subquery returns 11.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.lt(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#ge(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion ge(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// ge(10, ...) passes when the subquery returns 10 or less.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.ge(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#le(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion le(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// le(10, ...) passes when the subquery returns 10 or more.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.le(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#ne(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion ne(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// Against an empty subquery the value is compared with null, so ne matches nothing.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.ne(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#gtAll(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion gtAll(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// gtAll(7, ...) with subquery values 3 and 5 passes; gtAll(4, ...) fails.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.gtAll(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#ltAll(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion ltAll(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// ltAll(2, ...) with values 3 and 5 passes; ltAll(4, ...) fails.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.ltAll(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#geAll(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion geAll(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// geAll(5, ...) with values 3 and 5 passes.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.geAll(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#leAll(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion leAll(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// leAll(3, ...) with values 3 and 5 passes.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.leAll(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#gtSome(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion gtSome(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// gtSome(4, ...) with values 3 and 5 passes because 4 > 3.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.gtSome(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#ltSome(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion ltSome(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// ltSome(4, ...) with values 3 and 5 passes because 4 < 5.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.ltSome(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#geSome(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion geSome(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// geSome(3, ...) with values 3 and 5 passes.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.geSome(value, dc));
	}
	
	/**
	 * @see org.hibernate.criterion.Subqueries#leSome(Object, org.hibernate.criterion.DetachedCriteria)
	 */
	public static <T> Criterion leSome(final Object value, final HibernateCriteria<T> detachedCriteria) {
		// leSome(5, ...) with values 3 and 5 passes; leSome(6, ...) fails.
		org.hibernate.criterion.DetachedCriteria dc = detachedCriteria.unwrap();
		return new CriterionWrapper(org.hibernate.criterion.Subqueries.leSome(value, dc));
	}
}
