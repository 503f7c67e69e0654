/*
 * Opens a saved report for a logged-in user who has permission to it. Otherwise it forwards to
 * "welcome". A Jasper-type report copies its id, name, description and definition path into the
 * form and goes to "showJasperReportEdition". Any other report is built by ReportFactory, fills
 * the form's "variable" array, and its variables are exposed to "showReportVariable". execute_old
 * builds ReportVariableForm entries directly from the stored variable rows of the report and
 * merges them into the form. Both methods log any exception and return a null forward.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.reports.Report;
import com.talrarex.util.reports.ReportFactory;
import com.talrarex.util.reports.ReportPermissions;
import com.valdador.pwfl.administration.configuration.SystemPropertiesBean;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.springframework.context.i18n.LocaleContextHolder;

public class UseReportVariablesAction extends Action {
	public static Logger log = Logger.getLogger(UseReportVariablesAction.class);
	/**
	 * Resolved once from the Spring context when the class is initialized, and shared by every
	 * instance.
	 */
	private static SystemPropertiesBean systemPropertiesBean = SpringContext
			.getBean(SystemPropertiesBean.class);

	/**
	 * The order of checks matters: session and login first, then report permission, and only then
	 * the report is loaded from the database.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		log.info("******************************CreateSavedReportAction********************");
		try {
			// Passing false means no new session is created, so a visitor without a session goes
			// to "welcome" instead of getting an empty session.
			HttpSession session = request.getSession(false);
	        if (session == null || session.getAttribute("username") == null) {
	            return mapping.findForward("welcome");
	        }
			// A form that is not a DynaActionForm throws ClassCastException here. The catch below
			// logs it and null is returned.
			DynaActionForm reportDefinitionForm = (DynaActionForm) form;
			String userName = (String) session.getAttribute("username");
			String reportId = request.getParameter("reportId");
			if (!ReportPermissions.reportPermissions(userName, reportId)) {
				return mapping.findForward("welcome");
			}
			DBManagement dbm = new DBManagement();
			ReportsTable reportTable = dbm.getReport(reportId);
			// compareTo == 0 means an exact, case-sensitive match. A null report type always takes
			// the non-Jasper branch.
			if (reportTable.getReportType() != null
					&& reportTable.getReportType().compareTo(
							ReportsTable.REPORT_TYPE_JASPER) == 0) {
				reportDefinitionForm.set("reportId", reportTable.getId()
						.toString());
				reportDefinitionForm.set("reportName", reportTable
						.getReportName());
				reportDefinitionForm.set("reportDescr", reportTable
						.getReportDescr());
				reportDefinitionForm.set("reportDefinitionPath", reportTable
						.getReportDefinitionPath());
				// The id object itself is set here, while the form above receives its string form.
				request.setAttribute("reportId", reportTable.getId());

				return mapping.findForward("showJasperReportEdition");
			} else {
				// fulfill must run before the "variable" property is read below, because it is
				// what fills that array in the form.
				Report report = new ReportFactory().make(reportId, userName);
				report.fulfill((DynaActionForm) form);

				ReportVariableForm[] vars = (ReportVariableForm[]) ((DynaActionForm) form)
						.get("variable");
				// Arrays.asList gives a fixed-size list backed by the form's array, so the view
				// sees the same ReportVariableForm objects as the form.
				List<ReportVariableForm> alVars = Arrays.asList(vars);

				request.setAttribute("reportName", report.name());
				request.setAttribute("reportDescription", report.description());
				request.setAttribute("hideDefinition", "TRUE");
				request.setAttribute("showVariables", "TRUE");
				request.setAttribute("VariableCount", vars.length);
				request.setAttribute("alReportVariables", alVars);

				return mapping.findForward("showReportVariable");
			}
		} catch (Exception ex) {
			log.error("Exception:" + ex.getLocalizedMessage(), ex);
		}
		// Reached only after an exception. A null ActionForward makes Struts skip forwarding, so
		// the response is left as it is.
		return null;
	}

	public ActionForward execute_old(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		log.info("******************************CreateSavedReportAction********************");
		try {
			// The locale comes from Spring's LocaleContextHolder, not from the request as in
			// execute.
			I18N oMessage = new I18N(LocaleContextHolder.getLocale());
			HttpSession session = request.getSession(false);
	        if (session == null || session.getAttribute("username") == null) {
	            return mapping.findForward("welcome");
	        }
			String userName = (String) session.getAttribute("username");

			String reportId = request.getParameter("reportId");
			DynaActionForm reportDefinitionForm = null;
			if (form instanceof DynaActionForm) {
				reportDefinitionForm = (DynaActionForm) form;
			}

			// Maps each built-in field name to a fixed index from 0 to 19.
			HashMap<String, Integer> hmVariables = new HashMap<String, Integer>();
			HashMap<String, String> hmVariablesViewName = new HashMap<String, String>();
			HashMap<String, String> hmVariablesTypes = new HashMap<String, String>();
			HashMap<String, String> hmVariablesSubTypes = new HashMap<String, String>();
			HashMap<String, String[]> hmVariablesListValues = new HashMap<String, String[]>();
			HashMap<String, String[]> hmVariablesListKeys = new HashMap<String, String[]>();

			hmVariables.put("processType", 0);
			hmVariables.put("procName", 1);
			hmVariables.put("procDescr", 2);
			hmVariables.put("procInitiator", 3);
			hmVariables.put("procStateSelect", 4);
			hmVariables.put("realizationPercent", 5);
			hmVariables.put("procStart", 6);
			hmVariables.put("procFinish", 7);
			hmVariables.put("processDeadline", 8);
			hmVariables.put("taskName", 9);
			hmVariables.put("taskStateSelect", 10);
			hmVariables.put("taskUser", 11);
			hmVariables.put("taskStart", 12);
			hmVariables.put("taskFinish", 13);
			hmVariables.put("taskDeadline", 14);
			hmVariables.put("onlyActiveTask", 15);
			hmVariables.put("onlyLoggedUserTask", 16);
			hmVariables.put("procDefId", 17);
			hmVariables.put("taskDeadlineName", 18);
			hmVariables.put("resultsInOneRow", 19);

			// taskUser here uses the "Uzytkownik" message key.
			hmVariablesViewName.put("processType",
					oMessage.getString("Typ_procesu"));
			hmVariablesViewName.put("procName",
					oMessage.getString("Nazwa_procesu"));
			hmVariablesViewName.put("procDescr",
					oMessage.getString("Opis_procesu"));
			hmVariablesViewName.put("procInitiator",
					oMessage.getString("Inicjator"));
			hmVariablesViewName.put("procStateSelect",
					oMessage.getString("Status_procesu"));
			hmVariablesViewName.put("realizationPercent",
					oMessage.getString("Procent_realizacji"));
			hmVariablesViewName.put("procStart",
					oMessage.getString("Data_rozpoczecia"));
			hmVariablesViewName.put("procFinish",
					oMessage.getString("Data_zakonczenia"));
			hmVariablesViewName.put("processDeadline",
					oMessage.getString("Przekroczenie_terminu_w_dn"));
			hmVariablesViewName.put("taskName",
					oMessage.getString("Nazwa_zadania"));
			hmVariablesViewName.put("taskStateSelect",
					oMessage.getString("Status_zadania"));
			hmVariablesViewName.put("taskUser",
					oMessage.getString("Uzytkownik"));
			hmVariablesViewName.put("taskStart",
					oMessage.getString("Data_rozpoczecia"));
			hmVariablesViewName.put("taskFinish",
					oMessage.getString("Data_zakonczenia"));
			hmVariablesViewName.put("taskDeadline",
					oMessage.getString("Przekroczenie_terminu_zadania_w_dn"));
			hmVariablesViewName.put("onlyActiveTask",
					oMessage.getString("Tylko_zadania_do_wykonania"));
			hmVariablesViewName.put("onlyLoggedUserTask",
					oMessage.getString("Tylko_moje_zadania"));
			hmVariablesViewName.put("procDefId",
					oMessage.getString("n_a"));
			hmVariablesViewName.put("taskDeadlineName",
					oMessage.getString("Nazwa_terminu_ostatecznego"));
			hmVariablesViewName
					.put("resultsInOneRow",
							oMessage.getString("Wyswietl_wyniki_zmiennych__tabelarycznych_w_jednym_wierszu"));

			// processType, procName, onlyActiveTask and onlyLoggedUserTask have no entry, so a
			// lookup for them returns null.
			hmVariablesTypes.put("procDescr", "STRING");
			hmVariablesTypes.put("procInitiator", "STRING");
			hmVariablesTypes.put("procStateSelect", "STRING");
			hmVariablesTypes.put("realizationPercent", "STRING");
			hmVariablesTypes.put("procStart", "DATE");
			hmVariablesTypes.put("procFinish", "DATE");
			hmVariablesTypes.put("processDeadline", "INTEGER");
			hmVariablesTypes.put("taskName", "STRING");
			hmVariablesTypes.put("taskStateSelect", "STRING");
			hmVariablesTypes.put("taskUser", "STRING");
			hmVariablesTypes.put("taskStart", "DATE");
			hmVariablesTypes.put("taskFinish", "DATE");
			hmVariablesTypes.put("taskDeadline", "INTEGER");
			hmVariablesTypes.put("procDefId", "STRING");
			hmVariablesTypes.put("taskDeadlineName", "STRING");
			hmVariablesTypes.put("resultsInOneRow", "STRING");

			// Only the two state selectors are listboxes. Their value and key arrays are parallel
			// by index.
			hmVariablesSubTypes.put("procStateSelect", "LISTBOX");
			hmVariablesSubTypes.put("taskStateSelect", "LISTBOX");
			// Index i of these labels pairs with index i of the keys below. For example, index 3
			// here matches "closed.completed".
			hmVariablesListValues.put("procStateSelect", new String[] {
					oMessage.getString("Uruchomiony"),
					oMessage.getString("Oczekujacy_na_uruchomienie"),
					oMessage.getString("Zawieszony"),
					oMessage.getString("Zakonczony"),
					oMessage.getString("Przerwany"),
					oMessage.getString("Anulowany") });
			hmVariablesListValues.put("taskStateSelect", new String[] {
					oMessage.getString("Uruchomione"),
					oMessage.getString("Oczekujace_na_uruchomienie"),
					oMessage.getString("Zawieszone"),
					oMessage.getString("Zakonczone"),
					oMessage.getString("Przerwane"),
					oMessage.getString("Anulowane") });
			hmVariablesListKeys.put("procStateSelect", new String[] {
					"open.running", "open.not_running.not_started",
					"open.not_running.suspended", "closed.completed",
					"closed.terminated", "closed.aborted" });
			hmVariablesListKeys.put("taskStateSelect", new String[] {
					"open.running", "open.not_running.not_started",
					"open.not_running.suspended", "closed.completed",
					"closed.terminated", "closed.aborted" });

			int iPageSize = 20;
			int iMaxPageSize = 0;
			int iOffset = 0;
			int iPageNr = 0;
			int iSortColumnNr = 0;
			int iSortOrderType = 0;
			String sSortColumnName = "";

			DBManagement dbm = new DBManagement();
			// Both session attributes are cleared on every call, even when reportId is absent.
			session.setAttribute("m_bExternalReport", null);
			session.setAttribute("hmReportVariables", null);
			// Without reportId, nothing is loaded and the method forwards straight to
			// "showReportVariable".
			if (reportId != null) {
				ReportsTable report = dbm.getReport(reportId);
				List<ReportVariableForm> reportVariable = new ArrayList<ReportVariableForm>();
				ArrayList<ReportVariableForm> alSortedReportVariableForm = new ArrayList<ReportVariableForm>();
				// The method starts from the variables already in the form. Without a
				// DynaActionForm it uses a new, empty one that Struts never sees.
				if (reportDefinitionForm != null) {
					reportVariable = new ArrayList<ReportVariableForm>(Arrays.asList((ReportVariableForm[]) reportDefinitionForm
							.get("variable")));
				} else {
					reportDefinitionForm = new DynaActionForm();
				}
				List<ReportVariableTable> alReportVariables = dbm
						.GetAllVariableInReport(reportId);

				request.setAttribute("showVariables", "TRUE");

				for (int i = 0; i < alReportVariables.size(); i++) {
					ReportVariableTable reportVariableT = alReportVariables
							.get(i);
					log.info("Readed from DB:" + reportVariableT.getName()
							+ " , " + reportVariableT.getViewname() + " , "
							+ reportVariableT.getSortType() + " , "
							+ reportVariableT.getPosition() + " , "
							+ reportVariableT.getActive() + " , "
							+ reportVariableT.getGrouped() + " , "
							+ reportVariableT.getSum() + " , "
							+ reportVariableT.getAvg() + " , "
							+ reportVariableT.getMin() + " , "
							+ reportVariableT.getMax() + " , "
							+ reportVariableT.getCount());

					String sName = reportVariableT.getName();

					// Rows with a null or empty name are skipped but still advance i.
					if (sName != null
							&& sName.compareToIgnoreCase("") != 0) {
						String variableViewName = "";
						String variableType = "";
						String variableSubType = "";
						int iPos = i;

						String sVariableName = reportVariableT.getName();

						if (variableType.compareToIgnoreCase("") != 0) {
							hmVariablesTypes.put(sVariableName, variableType);
						}

						if (variableViewName.compareToIgnoreCase("") != 0) {
							hmVariablesViewName.put(sVariableName,
									variableViewName);
						} else {
							variableViewName = hmVariablesViewName
									.get(sVariableName);
						}

						ReportVariableForm reportVariableForm = new ReportVariableForm();
						reportVariableForm.setName(reportVariableT.getName());
						reportVariableForm.setViewname(reportVariableT
								.getViewname());
						reportVariableForm.setActive(reportVariableT
								.getActive());
						reportVariableForm.setGrouped(reportVariableT
								.getGrouped());
						reportVariableForm.setAvg(reportVariableT.getAvg());
						reportVariableForm.setSum(reportVariableT.getSum());
						reportVariableForm.setMin(reportVariableT.getMin());
						reportVariableForm.setMax(reportVariableT.getMax());
						reportVariableForm.setCount(reportVariableT.getCount());
						reportVariableForm.setPosition(reportVariableT
								.getPosition());
						reportVariableForm.setSortType(reportVariableT
								.getSortType());
						// This inserts at index i and shifts later entries right. If i exceeds the
						// current list size, it throws IndexOutOfBoundsException. For example,
						// with an empty form, an empty-named row 0 followed by row 1 fails at
						// add(1).
						reportVariable.add(iPos, reportVariableForm);

						alSortedReportVariableForm.add(reportVariableForm);
						
					}

				}

				ArrayList<UserSearchViewTable> alUserSearchViews = dbm
						.GetAllUserSearchViewsForUser(userName);

				request.setAttribute("alUserViews", alUserSearchViews);
				// getViewId must be non-null here, or the toString call throws into the catch.
				request.setAttribute("reportViewId", report.getViewId()
						.toString());
				// The view id is written straight into the form's backing map, bypassing
				// DynaActionForm.set.
				reportDefinitionForm.getMap().put("viewId",
						report.getViewId().toString());
				request.setAttribute("reportName", report.getReportName());
				request.setAttribute("reportDescription", report.getReportDescr());
				request.setAttribute("VariableCount", alReportVariables.size());
				// The request gets the raw database rows, and VariableCount counts all rows,
				// including any skipped for an empty name.
				request.setAttribute("alReportVariables", alReportVariables);

				// The form's "variable" property is replaced by the merged list: the existing form
				// entries plus one new entry per named database row.
				reportDefinitionForm.getMap().put("variable",
						reportVariable.toArray(new ReportVariableForm[0]));
			}

			return mapping.findForward("showReportVariable");

		} catch (Exception e) {
			log.error("Exception:" + e.getLocalizedMessage(), e);
		}
		return null;
	}
}
