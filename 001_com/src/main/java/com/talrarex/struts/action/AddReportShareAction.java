/*
 * Adds a user or group to the share list of a report, then shows the updated list. Only the
 * report's owner may add a share; anyone else is sent to the welcome page. Sharing with a blank
 * name or with oneself skips the insert but still shows the list.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportsProtectionTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.struts.form.ShareForm;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddReportShareAction extends Action {

	public static Logger log = Logger.getLogger(AddReportShareAction.class);


	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		ShareForm shareForm = (ShareForm)form;
		
		HttpSession session = request.getSession(false);
		if(session==null || session.getAttribute("username")==null){
			return mapping.findForward("disconnect");
		}else {
			String username = (String) session.getAttribute("username");

			String reportId = request.getParameter("reportId");
			ShareForm userViewShareForm = (ShareForm) form;
			String shareUser = userViewShareForm.getUserName();

			DBManagement dbm = new DBManagement();
			boolean added = false;
			// A blank share name or the current user's own name skips the whole block without any
			// message.
			if(!StringUtils.isEmpty(shareUser) && !shareUser.equals(username)) {
				// Ownership is checked against the user name stored on the report, so only its
				// owner gets past this point.
				if(!username.equals(dbm.getReport(reportId).getUserName())) {
					return mapping.findForward("welcome");
				}
				// The duplicate check covers the report, the shared name and the group flag, so a
				// user and a group with the same name can both be added.
				boolean isSharedExists = dbm.isReportShareExists(reportId, shareUser, userViewShareForm.getIsGroup());
				if(!isSharedExists) {
					ReportsProtectionTable userReportProtectionTable = new ReportsProtectionTable(reportId, shareUser, userViewShareForm.getIsGroup());
					dbm.addReportProtection(userReportProtectionTable);
					ReportsTable reportTable = dbm.getReport(reportId);
					// Adding any share also switches the report's access level to "public", which
					// needs a second read and an update of the report row.
					reportTable.setAccessLevel("public");
					dbm.changeReport(reportTable);
					added = true;
				}
			}

			ArrayList alSharedUser = dbm.getUserReportProtection(reportId);
			request.setAttribute("alSharedUser", alSharedUser);
			// A success message is set only when a row was inserted; a skipped or duplicate share
			// returns the list with no message attribute.
			if(added) {
				request.setAttribute("message", MessageHelper.getMessage("Uzytkownik_lub_grupa_zostal_dodany"));
				request.setAttribute("messageType", "success");
			}

			return mapping.findForward("showNewReportsShare");
           			
		}		
	}
}
