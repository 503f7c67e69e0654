/*
 * Holds a single property, value and operator condition and turns it into a Hibernate Criterion by
 * handing those three to RestrictionBuilder.buildRestriction when buildCriterion is called;
 * setters may change them first, and the stored type takes no part in building.
 */
package com.valdador.pwfl.search.hibernate;

import com.valdador.pwfl.search.FilterOperator;

import org.hibernate.criterion.Criterion;

public class SimpleHibernateFilter implements HibernateFilter {

    private Class<?> type;
    private String property;
    private Object value;
    private FilterOperator operator;
    private boolean group = false;

    public SimpleHibernateFilter(String property, Object value) {
        this.property = property;
        this.value = value;
        // The two-argument form defaults to an equality test.
        this.operator = FilterOperator.EQ;
    }

    public SimpleHibernateFilter(String property, Object value, FilterOperator operator) {
        this.property = property;
        this.value = value;
        this.operator = operator;
    }

    @Override
    public Criterion buildCriterion() {
        // The values are read at call time, so setter changes made after construction apply to the
        // built criterion.
        return RestrictionBuilder.buildRestriction(this.getProperty(), this.getValue(),
                this.getOperator());
    }

    public Class<?> getType() {
        return this.type;
    }

    public String getProperty() {
        return this.property;
    }

    public Object getValue() {
        return this.value;
    }

    public FilterOperator getOperator() {
        return this.operator;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setOperator(FilterOperator operator) {
        this.operator = operator;
    }
}
