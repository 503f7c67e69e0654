/*
 * Deletes the report named by the reportId request parameter and shows the user's refreshed report
 * list. The session must carry a user name (otherwise disconnect), and the report must exist and
 * be owned by that user (otherwise welcome). Only then is it deleted, and all of the user's
 * reports are reloaded along with a success message.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportsTable;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteReportsAction extends Action {
    public static Logger log = Logger.getLogger(DeleteReportsAction.class);
    
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
	{
		String sUserName = "";
		
		try
		{
			HttpSession session;
			if ((session = request.getSession(false)) == null || (sUserName = (String)session.getAttribute("username")) == null)
				return mapping.findForward("disconnect");
			String reportId = request.getParameter("reportId");
			DBManagement dbm = new DBManagement();
			ReportsTable reportTable = dbm.getReport(reportId);
			// sUserName is non-null here, so calling equals on it yields false, not an exception,
			// when the stored owner is null.
			if (reportTable == null || !sUserName.equals(reportTable.getUserName()))
				return mapping.findForward("welcome");
			dbm.deleteReport(reportId);
			// The list is read after the delete, so the removed report is no longer in it.
			ArrayList<?> alUserViews = dbm.GetAllReportsForUserWithType(sUserName, "all");
			request.setAttribute("alReports", alUserViews);
			request.setAttribute("message", MessageHelper.getMessage("Raport_zostal_usuniety"));
			request.setAttribute("messageType", "success");
			
			return mapping.findForward("showReportsList");
		}
		catch(Exception e)
		{
			log.error("Exception: " + e.getLocalizedMessage(), e);
			// Failures are rethrown unchecked and propagate out of execute to the framework's
			// handling instead of selecting a forward here.
			throw new RuntimeException(e);
		}
	}
}
