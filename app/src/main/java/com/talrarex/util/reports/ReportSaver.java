/*
 * Copies the edited form onto the stored report row and rewrites the report's variables. The row
 * is loaded by the form's reportId. For an SQL report, the query is first stored as a view, and
 * the view's columns decide which variables survive. The row is then updated, all old variables
 * are deleted and the new ones inserted, and the report's cached translations are dropped.
 */
package com.talrarex.util.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.reports.view.View;
import com.talrarex.util.reports.view._SQLView;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.ConfigElementTranslationsCache;
import com.valdador.pwfl.translation.TranslatedConfigElementType;
import com.valdador.pwfl.util.SpringContext;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.DynaActionForm;

/**
 * Stores a changed report from the report's form: its name, description and options, its SQL query
 * (a query that is no single reading query is refused), and its variables, those of the form that
 * are columns of its view, else all the view's columns.
 */
public class ReportSaver {

	private final DynaActionForm form;

	public ReportSaver(DynaActionForm form) {
		this.form = form;
	}

	public void save() throws SQLException {
		String reportId = (String) form.get("reportId");
		DBManagement dbm = new DBManagement();
		ReportsTable report = dbm.getReport(reportId);
		if (report == null) {
			throw new IllegalArgumentException(MessageHelper.getMessage("Raport_nie_istnieje", new Object[] { reportId }));
		}
		report.setReportName((String) form.get("reportName"));
		report.setReportDescr((String) form.get("reportDescr"));
		// A checkbox posts "on" when ticked and nothing otherwise; the row stores "true" or
		// "false".
		report.setShowFormOnResult(String.valueOf("on".equalsIgnoreCase((String) form.get("showFormOnResult"))));
		report.setCanFilterResult(String.valueOf("on".equalsIgnoreCase((String) form.get("canFilterResult"))));
		ReportVariableForm[] vars = (ReportVariableForm[]) form.get("variable");
		String sqlQuery = (String) form.get("sqlQuery");
		if (StringUtils.isNotBlank(sqlQuery)) {
			// -1 is passed when the report has no view id yet; the id that save answers becomes
			// the report's view id.
			View view = new _SQLView(sqlQuery, report.getUserName(), report.getViewId() == null ? -1L : report.getViewId());
			report.setViewId(view.save(report.getReportName()));
			// Drops form variables that are not columns of the new query, for example after a
			// column was removed from the SELECT.
			List<ReportVariableForm> kept = Arrays.stream(vars).filter(Objects::nonNull)
					.filter(var -> var.getName() != null && view.variableViewNames().containsKey(var.getName()))
					.collect(Collectors.toList());
			// If none match, every column of the view becomes a variable, filled by populate into
			// an array of the view's size.
			if (kept.isEmpty()) {
				vars = new ReportVariableForm[view.size()];
				view.populate(vars);
			} else {
				vars = kept.toArray(new ReportVariableForm[0]);
			}
		}
		dbm.changeReport(report);
		// The variables are replaced as a whole: deleting them all before inserting means no stale
		// variable is left behind.
		dbm.deleteReportVariables(reportId);
		for (ReportVariableForm var : vars) {
			// Null slots and nameless entries are skipped.
			if (var != null && StringUtils.isNotEmpty(var.getName())) {
				dbm.addReportVariable(new ReportVariableTable(reportId, var.getName(), var.getViewname(), var.getSortType(),
						var.getPosition(), var.getActive(), var.getGrouped(), var.getSum(), var.getAvg(), var.getMin(),
						var.getMax(), var.getCount()));
			}
		}
		// Invalidated last, after the new name has been stored.
		SpringContext.getBean(ConfigElementTranslationsCache.class).invalidateTranslations(TranslatedConfigElementType.REPORT,
				report.getId());
	}
}
