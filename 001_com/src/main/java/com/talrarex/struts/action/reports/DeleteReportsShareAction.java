/*
 * Handles a request to remove one share from a report that belongs to the logged-in user. It first
 * checks the session, then checks that the share belongs to that user's report, and only then
 * deletes it. After the delete it reloads the report's remaining shares for the
 * "showNewReportsShare" view, along with a success message. If no shares remain, the report's
 * access level goes back to "private". Any exception is logged and rethrown unchecked.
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

public class DeleteReportsShareAction extends Action {

	public static Logger log = Logger.getLogger(DeleteReportsShareAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// Passing false means a visitor without a session is sent to "disconnect" instead of
			// getting a new, empty session.
			HttpSession session = request.getSession(false);
			if (session == null
					|| session.getAttribute("username") == null) {
				return mapping.findForward("disconnect");
			}
			String sUserName = (String) session
					.getAttribute("username");

			String reportId = request.getParameter("reportId");
			String reportShareId = request.getParameter("reportShareId");

			ArrayList alSharedUser = null;

			DBManagement dbm = new DBManagement();
			ReportsTable report = dbm.getReport(reportId);
			// Deletion happens only if the report exists, its owner is the session user, and
			// reportShareId matches one of its share ids as a string; a missing reportShareId
			// never matches and leads to "welcome".
			if (report == null || !sUserName.equals(report.getUserName()) || dbm.getUserReportProtection(reportId).stream()
					.noneMatch(share -> share.getId().toString().equals(reportShareId))) {
				return mapping.findForward("welcome");
			}
			dbm.deleteReportProtection(reportShareId);
			// The list is reloaded after the delete, so the view and the empty check below both
			// see the state after the removal.
			alSharedUser = dbm.getUserReportProtection(reportId);

			// brak udostępnień - raport wraca do poziomu prywatnego
			if (alSharedUser.size() == 0) {
				ReportsTable reportTable = dbm.getReport(reportId);
				reportTable.setAccessLevel("private");
				dbm.changeReport(reportTable);
			}
			
			request.setAttribute("alSharedUser", alSharedUser);
			request.setAttribute("message", MessageHelper.getMessage("Uzytkownik_zostal_usuniety"));
			request.setAttribute("messageType", "success");
			return (mapping.findForward("showNewReportsShare"));

		} catch (Exception e) {
			log.error("Exception:" + e.getLocalizedMessage(), e);
			throw new RuntimeException(e);
		}
	}
}
