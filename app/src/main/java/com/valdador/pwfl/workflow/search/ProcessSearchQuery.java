/*
 * Query for an advanced search whose result rows are processes; both constructors pass their
 * arguments unchanged to SearchQuery.
 */
package com.valdador.pwfl.workflow.search;

import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.search.SortDirection;

/**
 * The query of an advanced search whose rows are processes.
 */
public class ProcessSearchQuery extends SearchQuery {

	public ProcessSearchQuery(String user, AdvanceVariableForm[] searchVariables, String externalSortProperty,
			SortDirection externalSortDirection) {
		super(user, searchVariables, externalSortProperty, externalSortDirection);
	}

	/**
	 * Leaves the external sort property and direction to whatever SearchQuery's shorter
	 * constructor sets.
	 */
	public ProcessSearchQuery(String user, AdvanceVariableForm[] searchVariables) {
		super(user, searchVariables);
	}
}
