/*
 * A group filter whose children may be any SQLFilter, defaulting to AND.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.LogicOperator;

public class GroupSQLFilter extends GroupFilter<SQLFilter> {

	public GroupSQLFilter() {
	}

	public GroupSQLFilter(LogicOperator operator) {
		super(operator);
	}

}
