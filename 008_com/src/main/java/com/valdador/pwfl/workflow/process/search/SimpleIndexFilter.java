/*
 * Single-condition index filter that pairs a column with a value, and optionally an operator, and
 * leaves all handling to SimpleSQLFilter.
 */
package com.valdador.pwfl.workflow.process.search;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;

public class SimpleIndexFilter extends SimpleSQLFilter implements IndexFilter {

	/**
	 * Column names that callers can pass as the column argument.
	 */
	public static final String PROCESS_ID_COLUMN = "processid";
	public static final String IDX_ID_COLUMN = "idxid";
	
	/**
	 * Without an operator, the choice falls to SimpleSQLFilter's two-argument constructor.
	 */
	public SimpleIndexFilter(String column, Object value) {
		super(column, value);
	}
	
	public SimpleIndexFilter(String column, Object value, FilterOperator filterOperator){
		super(column, value, filterOperator);
	}

}
