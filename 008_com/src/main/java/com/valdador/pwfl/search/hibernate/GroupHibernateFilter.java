/*
 * Combines nested HibernateFilter instances into one Hibernate Criteria junction, so filters can
 * be grouped recursively. buildCriterion asks each child for its criterion and joins them with OR
 * or AND according to logicOperator.
 */
package com.valdador.pwfl.search.hibernate;

import com.valdador.pwfl.search.LogicOperator;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Restrictions;

@NoArgsConstructor
public class GroupHibernateFilter implements HibernateFilter {

    private boolean group = true;
    @Getter @Setter
    private LogicOperator logicOperator;

    @Getter @Setter
    private List<HibernateFilter> filters = new ArrayList<HibernateFilter>();

    public GroupHibernateFilter(LogicOperator logicOperator) {
        this.logicOperator = logicOperator;
    }

    @Override
    public Criterion buildCriterion() {
        // OR yields a disjunction; any other operator, including null, yields a conjunction.
        // Children are added in list order, and a child group builds its own junction in turn.
        Junction group = null;
        if (getLogicOperator() == LogicOperator.OR) {
            group = Restrictions.disjunction();
        }
        else {
            group = Restrictions.conjunction();
        }
        for (HibernateFilter filter : getFilters()) {
            group.add(filter.buildCriterion());
        }
        return group;
    }

    public void addFilter(HibernateFilter filter) {
        // Recreates the list when a setter has set it to null.
        if (this.filters == null) {
            filters = new ArrayList<HibernateFilter>();
        }
        this.filters.add(filter);
    }

}
