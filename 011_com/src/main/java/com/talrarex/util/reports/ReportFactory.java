/*
 * Builds a Report for an id and user by pairing a ReportsTable record with a view and its variable
 * forms. A numeric id whose record loads gives a saved report with its stored view and, unless the
 * form supplied variables, its stored variables. Any other failure except a missing view falls
 * back to the view described by viewInfo and a placeholder record with report id -1. The actual
 * report object is created only when LazyReport.make is called, inside _SaveableLazyReport.
 */
package com.talrarex.util.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.reports.view.View;
import com.talrarex.util.reports.view.ViewFactory;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;

import java.sql.SQLException;
import java.util.List;

import org.apache.struts.action.DynaActionForm;
import org.springframework.context.i18n.LocaleContextHolder;

public class ReportFactory {

	/**
	 * Keeps the view and variables until make builds the _DynaReport; each call creates a new
	 * instance.
	 */
	public class LazyReport {
		private View view;
		private ReportVariableForm[] vars;

		public LazyReport(View view, ReportVariableForm[] reportVariableForm) {
			this.view = view;
			this.vars = reportVariableForm;
		}

		public Report make() {
			return new _DynaReport(view, vars);
		}

	}

	public Report make(String id, String user) throws SQLException,
			ViewDoesNotExistException {
		return make(id, user, null, null);
	}

	public Report make(String id, String user, String viewInfo,
			DynaActionForm reportDefinitionForm) throws SQLException,
			ViewDoesNotExistException {
		// Stays -1 when the id is not numeric or the saved report cannot be loaded.
		long reportId = -1;
		ReportVariableForm[] reportVariable = null;
		if (reportDefinitionForm != null) {
			reportVariable = (ReportVariableForm[]) reportDefinitionForm.get("variable");
		}
		ReportsTable reportsTable;
		View view;
		try {

			// A non-numeric id throws NumberFormatException here, which sends control to the
			// fallback branch.
			reportId = Long.parseLong(id);

			reportsTable = new DBManagement().getReport(id);
			view = new ViewFactory().make(user, Long.toString(reportsTable.getViewId()));

			if (empty(reportVariable)) {
				reportVariable = reportVariableForms(id);
			}

		} catch (ViewDoesNotExistException e) {
			// Rethrown so a missing view is reported rather than hidden by the generic fallback
			// below.
			throw e;
		} catch (Exception e) {
			reportId = -1;
			view = new ViewFactory().make(user, viewInfo);
			reportsTable = emulateReportsTable(user, view.id());
			if (empty(reportVariable)) {
				view.populate(reportVariable);
			}
		}

		LazyReport lazyReport = new LazyReport(view, reportVariable);
		return new _SaveableLazyReport(reportsTable, lazyReport, reportId);
	}

	/**
	 * Only the first element is checked: the array counts as empty if it is null, has no entries,
	 * or its first entry is null or has no name.
	 */
	private static boolean empty(ReportVariableForm[] vars) {
		return vars == null
				|| vars.length == 0
				|| vars[0] == null
				|| vars[0].getName() == null;
	}

	private static ReportsTable emulateReportsTable(String user, long id) {
		// The placeholder record takes the view's id as its id and a localized default name, and
		// is marked private to the given user.
		return new ReportsTable(id, new I18N(LocaleContextHolder.getLocale()).getString("Nowy_raport"), "", "private", user, "false", "true");
	}

	/**
	 * One form per stored variable, in the order DBManagement returns them.
	 */
	private static ReportVariableForm[] reportVariableForms(String reportId) {
		List<ReportVariableTable> reportVariableTables = new DBManagement().GetAllVariableInReport(reportId);
		ReportVariableForm[] reportVariableForms = new ReportVariableForm[reportVariableTables.size()];
		for (int i = 0; i < reportVariableTables.size(); i++) {
			reportVariableForms[i] = new ReportVariableForm(reportVariableTables.get(i));
		}
		return reportVariableForms;
	}

}
