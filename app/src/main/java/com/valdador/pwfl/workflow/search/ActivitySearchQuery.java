package com.valdador.pwfl.workflow.search;

import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.search.SortDirection;

/**
 * The query of an advanced search whose rows are activities (a field of activities is filled).
 */
public class ActivitySearchQuery extends SearchQuery {

	public ActivitySearchQuery(String user, AdvanceVariableForm[] searchVariables, String externalSortProperty,
			SortDirection externalSortDirection) {
		super(user, searchVariables, externalSortProperty, externalSortDirection);
	}

	public ActivitySearchQuery(String user, AdvanceVariableForm[] searchVariables) {
		super(user, searchVariables);
	}
}
