/*
 * Saves the e-mail notification settings of one process type, or of one of its activities, after
 * checking that the caller is a logged-in administrator. Non-empty template paths from the form
 * are stored as process data under fixed keys. For each of the create, close and deadline events,
 * the all-participants checkbox either adds a notification row for "*" or deletes the existing "*"
 * row. A success message is then set and the message view is shown.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.EmailNotificationTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.EmailNotificationForm;
import com.talrarex.util.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveNotificationDataAction
    extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		// Built from the request, so the success message follows the caller's locale.
		I18N oMessage = new I18N(request);		

		HttpSession session = request.getSession(false);
		String username = null;
		if (session != null)
		{
			username = (String)session.getAttribute("username");
		}
		if ((session == null) || (username == null))
		{
			return mapping.findForward("disconnect");
		}
		else if (!Authorization.checkIsUserAdmin(username))
		{
            return mapping.findForward("welcome");
		}
		
		// Cast without a check; the Struts mapping must bind an EmailNotificationForm to this
		// action.
		EmailNotificationForm emailNotificationForm = (EmailNotificationForm)form;
		
		// procTypeId is passed on unchecked, while a missing activityId becomes "", which the DB
		// calls treat as the process-level key rather than an activity.
		String sProcId = request.getParameter("procTypeId");
		String sActId = request.getParameter("activityId");
		if(sActId == null)
		{
			sActId = "";
		}
		
		DBManagement dbManager = new DBManagement();
		// Only non-empty paths are saved, so clearing a field in the form leaves the previously
		// stored template path in place rather than erasing it.
		if(emailNotificationForm.getTemplatePathCreate().compareTo("") != 0)
			dbManager.saveProcessData(sProcId, sActId, "EmailTemplatePathCreate", emailNotificationForm.getTemplatePathCreate());
		if(emailNotificationForm.getTemplatePathClose().compareTo("") != 0)
			dbManager.saveProcessData(sProcId, sActId, "EmailTemplatePathClose", emailNotificationForm.getTemplatePathClose());
		if(emailNotificationForm.getTemplatePathDeadline().compareTo("") != 0)
			dbManager.saveProcessData(sProcId, sActId, "EmailTemplatePathDeadline", emailNotificationForm.getTemplatePathDeadline());
		// Only the exact string "true" enables the option; any other value, including "on" or
		// "TRUE", takes the removal branch.
		if(emailNotificationForm.getAllParticipantNotificationCreate().compareTo("true") == 0)
		{
			// The "*" participant stands for all participants of this process/activity pair, and
			// the event name ("create", "close", "deadline") keeps the three settings apart.
			EmailNotificationTable emailNotificationTable = new EmailNotificationTable(sProcId, sActId, "*", "create", "false");
			dbManager.addUsersEmailNotification(emailNotificationTable);
		}
		else
		{
			EmailNotificationTable emailNotificationTable;
			// Looks up the existing all-participants row for this event so that unchecking removes
			// it; when no row exists, nothing happens.
			emailNotificationTable = dbManager.getEmailNotificationByDate(sProcId, sActId, "*", "create");
			if(emailNotificationTable != null)
			{
				// Deletion goes by the row's id converted to text.
				dbManager.deleteEmailNotification(emailNotificationTable.getId().toString());
			}
		}
		if(emailNotificationForm.getAllParticipantNotificationClose().compareTo("true") == 0)
		{
			EmailNotificationTable emailNotificationTable = new EmailNotificationTable(sProcId, sActId, "*", "close", "false");
			dbManager.addUsersEmailNotification(emailNotificationTable);
		}
		else
		{
			EmailNotificationTable emailNotificationTable;
			emailNotificationTable = dbManager.getEmailNotificationByDate(sProcId, sActId, "*", "close");
			if(emailNotificationTable != null)
			{
				dbManager.deleteEmailNotification(emailNotificationTable.getId().toString());
			}
		}
		if(emailNotificationForm.getAllParticipantNotificationDeadline().compareTo("true") == 0)
		{
			EmailNotificationTable emailNotificationTable = new EmailNotificationTable(sProcId, sActId, "*", "deadline", "false");
			dbManager.addUsersEmailNotification(emailNotificationTable);
		}
		else
		{
			EmailNotificationTable emailNotificationTable;
			emailNotificationTable = dbManager.getEmailNotificationByDate(sProcId, sActId, "*", "deadline");
			if(emailNotificationTable != null)
			{
				dbManager.deleteEmailNotification(emailNotificationTable.getId().toString());
			}
		}
		// The same success message is set whichever options changed, because none of the DB calls
		// above reports a failure here.
		request.setAttribute("message", oMessage.getString("Zmiany_zostaly_zapisane_pomyslnie"));
		return mapping.findForward("showMessage");
	}
}
