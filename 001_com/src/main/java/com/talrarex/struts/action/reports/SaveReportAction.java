/*
 * Saves a user-defined report, built either on an existing view chosen by id or on a new view made
 * from an SQL query, and then shows the report list. The form's viewId and sqlQuery pick the path:
 * a non-empty query blanks the id, so the id parse fails and control moves into the query branch.
 * The report row is stored first, and its generated id then links each named form variable to it.
 * Lookup problems, duplicate names and view or SQL errors set a localized errorMessage and forward
 * to showError. On success the request is handed to ShowReportsAction, which picks the final
 * forward.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.reports.view.View;
import com.talrarex.util.reports.view.ViewFactory;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action whose only state is the shared static logger, so one instance can serve concurrent
 * requests.
 */
public class SaveReportAction extends Action {

	public static Logger log = Logger.getLogger(SaveReportAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm oForm, HttpServletRequest oRequest, HttpServletResponse oResponse) {
		I18N oMessage = new I18N(oRequest);
		String sUserName = null;
		try
		{
			HttpSession oSession = oRequest.getSession(false);
			
			// A missing session or username forwards to "disconnect", and nothing is read from the
			// form.
			if(oSession!=null && oSession.getAttribute("username")!=null)
			{
				sUserName = (String)oSession.getAttribute("username");

				DynaActionForm reportDefinitionForm = (DynaActionForm)oForm;
				// The variable rows come from the same form in both save paths; in the query path
				// they go to view.populate and are also stored as report variables below.
				ReportVariableForm[] reportVariable = (ReportVariableForm[])reportDefinitionForm.get("variable");

				String sViewId = (String)reportDefinitionForm.get("viewId");
				String sqlQuery = (String)reportDefinitionForm.get("sqlQuery");

				// Blanking the id makes Long.parseLong below throw NumberFormatException, and that
				// exception is what routes a query-based report into the catch branch. A form with
				// both an id and a query therefore always saves the query.
				if (sqlQuery != null && !sqlQuery.equals("")) {
					sViewId = "";   
				}

				String reportName = (String)reportDefinitionForm.get("reportName");
				if (reportName == null || reportName.equals(""))
				{
					oRequest.setAttribute("errorMessage", oMessage.getString("Prosze_wprowadzic_nazwe_raportu"));
					return mapping.findForward("showError");
				}
				
				String reportDescr = (String)reportDefinitionForm.get("reportDescr");
				String showFormOnResult = (String)reportDefinitionForm.get("showFormOnResult");
				String canFilterResult = (String)reportDefinitionForm.get("canFilterResult");
				// Checkbox values are mapped to the strings "true" or "false" for storage; "ON"
				// also maps to "true". A null field throws here, and the outer catch turns that
				// into the generic error.
				String showFormOnResultBoolean = showFormOnResult.equalsIgnoreCase("on") ? "true" : "false";
				String canFilterResultBoolean = canFilterResult.equalsIgnoreCase("on") ? "true" : "false";

				//Sprawdzam czy raport o podanej nazwie istnieje
				DBManagement dbm = new DBManagement();
				// The duplicate check covers only this user's private reports, the same type the
				// new report is saved with.
				ArrayList<?> alReports = dbm.GetAllReportsForUserWithType(sUserName,"private");

				for(Object obj : alReports)
				{
					ReportsTable oReport = (ReportsTable)obj;
					// Names are compared case-insensitively, so saving "Sales" when "sales" exists
					// is rejected.
					if (oReport.getReportName().compareToIgnoreCase(reportName) == 0) {
						oRequest.setAttribute("errorMessage", oMessage.getString("Raport_o_podanej_nazwie_juz_istnieje"));
						return mapping.findForward("showError");
					}
				}

				long lId;

				// Any exception in this block sends control to the catch, not only a failed parse.
				// A failure inside addReport also leads into the query path.
				try {
					long viewId = Long.parseLong(sViewId);
					ReportsTable reportsDB = new ReportsTable (viewId, reportName, reportDescr, "private", sUserName, showFormOnResultBoolean, canFilterResultBoolean);
					lId = dbm.addReport(reportsDB);
				} catch (Exception e) {

					log.info("Saving SQL view based on query: " + sqlQuery, e);

					try {
						// The view is saved first because its generated id is needed to build the
						// report row. populate runs only after the report row exists.
						View view = new ViewFactory().make(sUserName, sqlQuery);
						long viewId = view.save(reportName);

						ReportsTable reportsDB = new ReportsTable (viewId, reportName, reportDescr, "private", sUserName, showFormOnResultBoolean, canFilterResultBoolean);
						lId = dbm.addReport(reportsDB);

						view.populate(reportVariable);
					}
					catch(SQLException ex) {

						// The exception message is read as a list of message keys separated by
						// ";", and each key is translated. For "k1;k2" the text is the translation
						// of k1, then "  /  ", then the translation of k2.
						String[] msgs = ex.getMessage().split(";");
						String message = "";
						if (msgs != null) {
							message += oMessage.getString(msgs[0]);
							for (int i = 1; i < msgs.length; i++) {
								message += "  /  ";
								message += oMessage.getString(msgs[i]);
							}
						}

						oRequest.setAttribute("errorMessage", message);
						return mapping.findForward("showError");
					}
					catch (ViewDoesNotExistException ex)
					{
						oRequest.setAttribute("errorMessage", MessageHelper.getMessage("Widok_nie_istnieje", new Object[]{ex.getId()}));
						return mapping.findForward("showError");
					}
				}

				// Every form row is logged, but only rows whose name is non-null and non-empty are
				// stored, each linked to the new report through lId turned into a string.
				for (int i=0; i < reportVariable.length; i++)
				{
					if (reportVariable[i].getName() != null && reportVariable[i].getName().compareToIgnoreCase("") != 0){
			
						ReportVariableTable reportVariableTable = new ReportVariableTable(lId+"", reportVariable[i].getName(), reportVariable[i].getViewname(), reportVariable[i].getSortType(), 
								reportVariable[i].getPosition(), reportVariable[i].getActive(), 
								reportVariable[i].getGrouped(), reportVariable[i].getSum(), reportVariable[i].getAvg() , reportVariable[i].getMin() , reportVariable[i].getMax(), reportVariable[i].getCount());
						dbm.addReportVariable(reportVariableTable);
							log.info("Added to DB:"+reportVariable[i].getName()+" , "+reportVariable[i].getViewname()+" , "+reportVariable[i].getSortType()+" , "+reportVariable[i].getPosition()+" , "+reportVariable[i].getActive()+" , "
									+reportVariable[i].getGrouped()+" , "+reportVariable[i].getSum()+" , "+reportVariable[i].getAvg() +" , "+reportVariable[i].getMin() +" , "+ reportVariable[i].getMax() +" , "+reportVariable[i].getCount());
					}else{
						log.info("Added to DB:"+reportVariable[i].getName()+" , "+reportVariable[i].getViewname()+" , "+reportVariable[i].getSortType()+" , "+reportVariable[i].getPosition()+" , "+reportVariable[i].getActive()+" , "
								+reportVariable[i].getGrouped()+" , "+reportVariable[i].getSum()+" , "+reportVariable[i].getAvg() +" , "+reportVariable[i].getMin() +" , "+ reportVariable[i].getMax() +" , "+reportVariable[i].getCount());

					}

				}
				// These attributes stay on the request, so the delegated action's page can show
				// the success message.
				oRequest.setAttribute("auditSuccess", true);
				
				ShowReportsAction showRaportsAction = new ShowReportsAction();
				
				oRequest.setAttribute("message", MessageHelper.getMessage("Raport_zostal_zapisany"));
				oRequest.setAttribute("messageType", "success");
				// The same mapping, form and request are passed on, so the result depends on
				// ShowReportsAction; with no "type" parameter it sets its landing attributes and
				// forwards to "showReports".
				return showRaportsAction.execute(mapping, oForm, oRequest, oResponse);
			}
			else
			{
				return mapping.findForward("disconnect");
			}
		}
		catch(Exception ex)
		{
			// Any exception not handled above, such as a failed report lookup or a variable insert
			// error, ends here with a generic localized error.
			log.error("Exception:"+ex.getLocalizedMessage());
			oRequest.setAttribute("errorMessage", oMessage.getString("Raport_zawiera_bledy"));
			return mapping.findForward("showError");            
		}

	}
}
