/*
 * Groups IndexFilter instances under one LogicOperator through GroupFilter, and is itself an
 * IndexFilter, so groups can be nested inside other groups.
 */
package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.sql.GroupFilter;

public class GroupIndexFilter extends GroupFilter<IndexFilter> implements IndexFilter{

	public GroupIndexFilter() {
	}

	public GroupIndexFilter(LogicOperator logicOperator) {
		super(logicOperator);
	}

}
