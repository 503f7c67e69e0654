package com.talrarex.util.reports.view;

import com.talrarex.struts.form.ReportVariableForm;

import java.util.Map;

/**
 * What a report reads from: a query, its columns with the names shown and their types.
 */
public interface View {

	String toSQL();

	int size();

	/** Stores the view where it is stored at all, and answers its id (-1 when it is not). */
	long save(String reportName);

	/** The columns by name, with the name shown for each, in their order. */
	Map<String, String> variableViewNames();

	String type(String name);

	/** Fills the report's variables with the view's columns, unless they are filled already. */
	void populate(ReportVariableForm[] reportVariableForm);

	long id();
}
