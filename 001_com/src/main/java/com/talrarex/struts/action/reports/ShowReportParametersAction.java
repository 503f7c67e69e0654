/*
 * Prepares the parameter-entry page for a report the user is allowed to use. After the session and
 * permission checks it loads the report row, and only for Jasper reports puts the report id, name,
 * requested output type and variable definitions on the request. For each variable of type "list"
 * it gathers the allowed values into one flat list for the page to choose from. Every path except
 * a failed session or permission check ends at "showReportParameters", including errors and
 * non-Jasper reports.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportListVariableValueTable;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.util.reports.ReportPermissions;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowReportParametersAction extends Action {

	public static Logger log = Logger.getLogger(ShowReportParametersAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm oForm, HttpServletRequest oRequest, HttpServletResponse oResponse)
	{
		log.info("******************************ShowReportParametersAction********************");
		
		HttpSession oSession = null;
        String userName = null;
        // The session check sits outside the try, so a missing user goes straight to "welcome".
        if ((oSession=oRequest.getSession(false))==null || (userName = (String)oSession.getAttribute("username"))==null){
        	return mapping.findForward("welcome"); 
        }

        try{
			String reportId = oRequest.getParameter("reportId");
			String reportType = oRequest.getParameter("reportType");
			// Checked before any report data is loaded, so a user without permission sees nothing
			// about the report.
			if(!ReportPermissions.reportPermissions(userName, reportId))
			{
				return mapping.findForward("welcome");
			}
			
			
			DBManagement dbm = new DBManagement();
			
			ReportsTable reportTable = dbm.getReport(reportId);
			
			if(reportTable.getReportType()!=null && reportTable.getReportType().compareTo(ReportsTable.REPORT_TYPE_JASPER) == 0)
			{
				ArrayList<ReportVariableTable> alReportVariable = (ArrayList<ReportVariableTable>)(ArrayList<?>)dbm.GetAllVariableInReport(reportId);
				oRequest.setAttribute("reportId", reportTable.getId());
				oRequest.setAttribute("reportName", reportTable.getReportName());
				oRequest.setAttribute("alReportVariable", alReportVariable);
				// The output type is passed on unchanged, so the form can submit it back to the
				// report result action.
				oRequest.setAttribute("reportType",reportType);
				if(alReportVariable != null)
				{
					ArrayList<ReportListVariableValueTable> allReportListVariableValues = new ArrayList<ReportListVariableValueTable>();
					for(ReportVariableTable reportVariableTable: alReportVariable)
					{
						String parameterType = reportVariableTable.getSortType();
						Long parametedId = reportVariableTable.getId();
						
						// A variable with a null type throws here; the catch only logs it, and the
						// page is still shown, possibly without the list values.
						if(parameterType.equalsIgnoreCase("list"))
						{
							ArrayList<ReportListVariableValueTable> oneReportListVariableValues = (ArrayList<ReportListVariableValueTable>)(ArrayList<?>)dbm.GetAllListVariableValues(parametedId);
							if(oneReportListVariableValues!=null && oneReportListVariableValues.size()>0)
							{
								// Values of all list variables go into one list, so the page must
								// separate them, for instance by variable id.
								allReportListVariableValues.addAll(oneReportListVariableValues);
							}
						}
					}
					
					oRequest.setAttribute("allReportListVariableValues", allReportListVariableValues);
				}
			}
		}catch(Exception ex){
			log.error("Exception:"+ex.getLocalizedMessage(), ex);
		}
		return mapping.findForward("showReportParameters");
	}
}
