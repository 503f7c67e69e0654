package com.talrarex.util.reports;

import java.util.List;

import org.apache.struts.action.DynaActionForm;

/**
 * A report as it runs: its variables (the columns shown, with the names shown), its query and the
 * query counting its rows.
 */
public interface Report {

	/** A report over a search view, or over an SQL query. */
	enum ReportType {
		VIEW, SQL
	}

	ReportType getType();

	String name();

	String description();

	/** Puts the report's definition in the form of the report screens. */
	void fulfill(DynaActionForm form);

	/** Keeps only the named variables of those shown; null keeps them all. */
	void filterVariables(List<String> names);

	/** The variables shown, in their order. */
	List<String> names();

	String variableViewName(String name);

	/**
	 * The query of the rows, sorted by the variables' own sorting, or by sortProperty (one of the
	 * names) ascending (sortDirection 0) or descending (1) when given.
	 */
	String query(int sortDirection, String sortProperty);

	/** The query of the number of rows, in its column count. */
	String countQuery();
}
