/*
 * Fixes GroupFilter's element type to IndexFilter and implements IndexFilter itself, so a group
 * can stand wherever an index filter is expected.
 */
package com.valdador.pwfl.workflow.process.search;

import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.sql.GroupFilter;

public class GroupIndexFilter extends GroupFilter<IndexFilter> implements IndexFilter {

	public GroupIndexFilter(LogicOperator logicOperator) {
		super(logicOperator);
	}
	
	/**
	 * Leaves the logic operator to GroupFilter's default constructor.
	 */
	public GroupIndexFilter() {
	}

}
