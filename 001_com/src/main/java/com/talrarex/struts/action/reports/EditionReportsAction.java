/*
 * Loads a stored report into the edit form and chooses the edit page. Jasper reports get their
 * basic fields copied into the form and go to showJasperReportEdition. Other reports are built by
 * ReportFactory and passed to fulfill; the action then derives checkbox markup and the view-or-SQL
 * type for showReportEdition. A missing view returns the user to the report list with an error,
 * and an SQLException refills the form from the stored view's values.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportsTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.reports.Report;
import com.talrarex.util.reports.ReportFactory;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class EditionReportsAction extends Action
{
    public static Logger log = Logger.getLogger(EditionReportsAction.class);
    
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
	{
		String sUserName = "";
		String reportId = null;
		try
		{
			HttpSession session;
			if ((session = request.getSession(false)) == null || (sUserName = (String)session.getAttribute("username")) == null)
				return mapping.findForward("disconnect");
			
			DynaActionForm reportDefinitionForm = (DynaActionForm)form;
			// The id comes from the request parameter, not from the submitted form.
			reportId = request.getParameter("reportId");
			DBManagement dbm = new DBManagement();
			
			ReportsTable reportTable = dbm.getReport(reportId);
			
			// A compareTo result of 0 means the stored type equals REPORT_TYPE_JASPER; a null type
			// falls through to the view/SQL path.
			if(reportTable.getReportType() != null && reportTable.getReportType().compareTo(ReportsTable.REPORT_TYPE_JASPER) == 0)
			{
					reportDefinitionForm.set("reportId", reportTable.getId().toString());
					reportDefinitionForm.set("reportName", reportTable.getReportName());
					reportDefinitionForm.set("reportDescr", reportTable.getReportDescr());
					reportDefinitionForm.set("reportDefinitionPath", reportTable.getReportDefinitionPath());
					
					request.setAttribute("reportId", reportTable.getId());
				return mapping.findForward("showJasperReportEdition");
			}
			
			try{
				// The steps below read sqlQuery and variable back from the form after this call.
				Report report = new ReportFactory().make(reportId, sUserName);
				report.fulfill(reportDefinitionForm);
			} catch (ViewDoesNotExistException e){
				// The list shown contains all of the user's reports, and the message names the
				// missing view by the id carried in the exception.
				ArrayList<?> alUserViews = dbm.GetAllReportsForUserWithType(sUserName, "all");
				request.setAttribute("alReports", alUserViews);
				request.setAttribute("messageType", "error");
				request.setAttribute("message", MessageHelper.getMessage("Widok_nie_istnieje", new Object[]{e.getId()}));			
				return mapping.findForward("showReportsList");
				
			} catch (SQLException e){
				if(reportId != null){
					// Jesli wystapil error zle sie wygeneruje SQL wiec wypelniamy pola i pokazujemy ze to blad
					UserSearchViewTable usvt = dbm.getUserSearchView(reportTable.getViewId().toString());
					// The stored view's values go into sqlQuery; when they are non-blank, the type
					// chosen below becomes SQL.
					String sql = usvt.getValues();
					reportDefinitionForm.set("reportId", reportTable.getId().toString());
					reportDefinitionForm.set("reportName", reportTable.getReportName());
					reportDefinitionForm.set("reportDescr", reportTable.getReportDescr());
					reportDefinitionForm.set("reportDefinitionPath", reportTable.getReportDefinitionPath());
					reportDefinitionForm.set("sqlQuery", sql);
					
					request.setAttribute("messageType", "error");
					request.setAttribute("message", MessageHelper.getMessage("Wygenerowane_zapytanie_SQL_jest_niepoprawne"));		
				}
			}			

			// A stored flag counts as set when it reads "true" or "on" in any case and becomes the
			// checked attribute text; anything else becomes "". For example, "ON" gives
			// checked="checked", while "false" or null gives "".
			String canFilterResult ="true".equalsIgnoreCase(reportTable.getCanFilterResult()) || "on".equalsIgnoreCase(reportTable.getCanFilterResult())
					?"checked=\"checked\"":"";
			String showFormOnResult = "";
			// When filtering is off, showFormOnResult becomes "disabled" whatever its own stored
			// value is.
			if(StringUtils.isBlank(canFilterResult)){
				showFormOnResult = "disabled";
			} else {
				showFormOnResult ="true".equalsIgnoreCase(reportTable.getShowFormOnResult()) || "on".equalsIgnoreCase(reportTable.getShowFormOnResult())
						?"checked=\"checked\"":"";
			}
			
			String sqlQuery = (String)reportDefinitionForm.get("sqlQuery");
			String reportType;
			// A null, empty or whitespace-only query marks a view-based report; any other text
			// marks SQL.
			if (StringUtils.isBlank(sqlQuery)){
				reportType = ReportsTable.REPORT_TYPE_VIEW;
			} else { 
				reportType = ReportsTable.REPORT_TYPE_SQL;				
			}
			reportDefinitionForm.set("reportType", reportType);
			
			request.setAttribute("reportType", reportType);
			request.setAttribute("canFilterResult", canFilterResult);
			request.setAttribute("showFormOnResult", showFormOnResult);
			
			// Only view reports expose their variables; SQL reports get no alReportVariables or
			// VariableCount attribute.
			if(ReportsTable.REPORT_TYPE_VIEW.equals(reportType)){
				ReportVariableForm[] vars = (ReportVariableForm[])reportDefinitionForm.get("variable");
				request.setAttribute("alReportVariables", Arrays.asList(vars));
				request.setAttribute("VariableCount", vars.length);
			}
		
			return mapping.findForward("showReportEdition");
		}
		catch(Exception e)
		{
			log.error("Exception:" + e.getLocalizedMessage(), e);
		}
		// Reached only after a logged exception; the null forward tells Struts that the response
		// is already handled, so this action selects no page.
		return null;
	}
}
