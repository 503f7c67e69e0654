package com.valdador.pwfl.administration.user.search;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;

/**
 * A filter of users on one of their properties (the aliases UserFinder's searches join: groups,
 * positions, organizationalUnit, roles).
 */
public class SimpleHibernateUserFilter extends SimpleHibernateFilter {

	public SimpleHibernateUserFilter(UserPropertyFilter property, Object value, FilterOperator operator) {
		super(property.getProperty(), value, operator);
	}
}
