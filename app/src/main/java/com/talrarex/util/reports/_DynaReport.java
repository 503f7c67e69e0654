/*
 * Builds report SQL from a View and the report's variables. The constructor chooses the shown
 * variables once: those that are named, active ("on" or "true"), and a column of the view, ordered
 * by numeric position. names, variableViewName and query all work from that list, which
 * filterVariables can only narrow; fulfill writes back the full original array. Both queries wrap
 * the view's SQL as a subquery named report_source.
 */
package com.talrarex.util.reports;

import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.reports.view.View;
import com.talrarex.util.reports.view._SQLView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.DynaActionForm;

/**
 * A report made of a view and the report's variables: the active ones that are columns of the view,
 * by their position, under the names they are shown by. Columns come into the query only by the
 * view's own names, quoted.
 */
public class _DynaReport implements Report {

	private final View view;
	private final ReportVariableForm[] vars;
	private List<ReportVariableForm> shown;

	public _DynaReport(View view, ReportVariableForm[] vars) {
		this.view = view;
		// A null array becomes empty, so the loop and fulfill need no null checks.
		this.vars = vars == null ? new ReportVariableForm[0] : vars;
		Map<String, String> columns = view.variableViewNames();
		shown = new ArrayList<>();
		for (ReportVariableForm var : this.vars) {
			if (var != null && var.getName() != null && columns.containsKey(var.getName())
					&& StringUtils.equalsAnyIgnoreCase(var.getActive(), "on", "true")) {
				shown.add(var);
			}
		}
		// Position "2" sorts before "10", and a blank or non-numeric position goes last; List.sort
		// is stable, so ties keep the form's order.
		shown.sort(Comparator.comparingInt(var -> position(var.getPosition())));
	}

	@Override
	public ReportType getType() {
		return view instanceof _SQLView ? ReportType.SQL : ReportType.VIEW;
	}

	@Override
	public String name() {
		return "";
	}

	@Override
	public String description() {
		return "";
	}

	@Override
	public void fulfill(DynaActionForm form) {
		form.set("viewId", String.valueOf(view.id()));
		if (getType() == ReportType.SQL) {
			form.set("sqlQuery", view.toSQL());
		}
		form.set("variable", vars);
	}

	@Override
	public void filterVariables(List<String> names) {
		if (names != null) {
			// Only narrows: a name that is not already shown cannot be added back.
			shown = shown.stream().filter(var -> names.contains(var.getName())).collect(Collectors.toList());
		}
	}

	@Override
	public List<String> names() {
		return shown.stream().map(ReportVariableForm::getName).collect(Collectors.toList());
	}

	@Override
	public String variableViewName(String name) {
		for (ReportVariableForm var : shown) {
			if (var.getName().equalsIgnoreCase(name)) {
				// Matching ignores case. A blank display name falls back to the variable's own
				// name, and a name that is not shown is returned unchanged.
				return StringUtils.defaultIfBlank(var.getViewname(), var.getName());
			}
		}
		return name;
	}

	@Override
	public String query(int sortDirection, String sortProperty) {
		// With no shown variables, every column is selected.
		String columns = shown.isEmpty() ? "*" : shown.stream().map(var -> quote(var.getName())).collect(Collectors.joining(", "));
		List<String> order = new ArrayList<>();
		// A requested sort wins only for a shown variable and a non-negative direction: 1 gives
		// DESC, and any other non-negative value gives ASC. Otherwise each variable's own asc or
		// desc applies, in shown order.
		if (sortDirection >= 0 && names().contains(sortProperty)) {
			order.add(quote(sortProperty) + (sortDirection == 1 ? " DESC" : " ASC"));
		} else {
			for (ReportVariableForm var : shown) {
				if (StringUtils.equalsAnyIgnoreCase(var.getSortType(), "asc", "desc")) {
					order.add(quote(var.getName()) + " " + var.getSortType().toUpperCase());
				}
			}
		}
		return "SELECT " + columns + " FROM (" + view.toSQL() + ") AS report_source"
				+ (order.isEmpty() ? "" : " ORDER BY " + String.join(", ", order));
	}

	@Override
	public String countQuery() {
		return "SELECT count(*) AS count FROM (" + view.toSQL() + ") AS report_source";
	}

	private static String quote(String column) {
		// Doubles embedded quotes, so the column a"b becomes "a""b".
		return "\"" + column.replace("\"", "\"\"") + "\"";
	}

	private static int position(String position) {
		// "-1", "" and null are not numeric and give MAX_VALUE.
		return StringUtils.isNumeric(position) ? Integer.parseInt(position) : Integer.MAX_VALUE;
	}
}
