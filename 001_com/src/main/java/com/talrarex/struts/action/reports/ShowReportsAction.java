/*
 * Shows the reports area for a logged-in user who passes a rights check or has reports available
 * in the menu. Without a "type" parameter it sets landing-page flags, including whether the user
 * may create reports, and forwards to "showReports". With a type it lists that user's reports of
 * that type, with name and description replaced by their translations, and forwards to
 * "showTypedReports". Any exception is logged and ends at "welcome".
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportsTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.reports.ReportPermissions;
import com.valdador.pwfl.report.ReportService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.menuitem.MenuTabFactory;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowReportsAction extends Action {

	public static Logger log = Logger.getLogger(ShowReportsAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm oForm, HttpServletRequest oRequest, HttpServletResponse oResponse)
	{
		log.info("******************************ShowRaportsAction********************");

		try
		{
			HttpSession oSession = oRequest.getSession(false);
			String sUserName = null;
			
			if(oSession==null || oSession.getAttribute("username")==null ) {
				return mapping.findForward("welcome");   
			}	
			
			sUserName = (String)oSession.getAttribute("username");
			
			int rights = Authorization.checkRight(RightTreeBuilder.builder().system().reports().build(), sUserName, false, false);
			
			// Access continues when checkRight returns 1 or 0, or when
			// MenuTabFactory.userHasReports is true for the user; any other result goes to
			// "welcome".
			if (
					!(rights == 1) &&
					!(rights == 0) &&
					!MenuTabFactory.userHasReports(sUserName)
					) {
				return mapping.findForward("welcome"); 	
			}
			
			String type = oRequest.getParameter("type");
			
			if (type == null) {
				// A null report id asks ReportPermissions about the user in general, not about one
				// report; the result drives the create-report option.
				oRequest.setAttribute("canCreateRaport", ReportPermissions.reportPermissions(sUserName, null));
				oRequest.setAttribute("ReportPrivate",  "true");
				oRequest.setAttribute("ReportPublic", "true");
			}
			else {
				
				DBManagement dbm = new DBManagement();

				ReportService reportService = ServiceFactory.getReportService();
				ArrayList<ReportsTable> alReports = dbm.GetAllReportsForUserWithType(sUserName,type);
				
				for(ReportsTable report : alReports){
					// Name and description are overwritten only on the listed objects, using
					// translations looked up by report id.
					report.setReportName(reportService.getReportTranslation(report.getId(), TranslatedFieldType.NAME ));
					report.setReportDescr(reportService.getReportTranslation(report.getId(), TranslatedFieldType.DESCRIPTION ));
				}

				oRequest.setAttribute("type", type);
				oRequest.setAttribute("alReports", alReports);

				return mapping.findForward("showTypedReports");	
			}			
			return mapping.findForward("showReports");	
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
		}

		return mapping.findForward("welcome");
	}
}
