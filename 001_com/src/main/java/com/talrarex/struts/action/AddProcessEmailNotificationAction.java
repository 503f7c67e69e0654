/*
 * Optionally stores an email notification entry for a user, then lists the entries for a process
 * type or activity. A session holding a username is required, or the request forwards to
 * disconnect. Adding happens before the list is read, so a new entry shows up in it.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.EmailNotificationTable;
import com.talrarex.struts.form.EmailNotificationForm;
import com.talrarex.util.Tools;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddProcessEmailNotificationAction extends Action 
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("username") != null) 
		{
			EmailNotificationForm emaiNotificationForm = (EmailNotificationForm) form;
			
			String procTypeId = request.getParameter("procTypeId");
			String activityId = request.getParameter("activityId");
			// A missing activity id becomes empty, which later selects the process view rather
			// than the task view.
			if(activityId == null) activityId = "";
			
			String userId = request.getParameter("usernameId");
			
			DBManagement dbManager = new DBManagement();
			// Only a non-empty usernameId adds a row; otherwise the current list is just shown
			// again.
			if(userId != null && userId.compareTo("") != 0 ) 
			{	
				String isGroup = emaiNotificationForm.getIsGroup();
				userId = Tools.encodeJavaUTF8String(userId);
				EmailNotificationTable emailNotificationTable = new EmailNotificationTable(procTypeId,activityId,userId,
						emaiNotificationForm.getActionType(),isGroup);
				
				dbManager.addUsersEmailNotification(emailNotificationTable);
			}
			
			ArrayList userEmailNotification = dbManager.GetUsersEmailNotification(procTypeId, activityId);
			for(int i=0;i<userEmailNotification.size();i++)
			{
				// Entries whose user name is "*" are left out of the displayed list.
				if(((EmailNotificationTable)userEmailNotification.get(i)).getSUserName().compareToIgnoreCase("*") == 0)
				{
					userEmailNotification.remove(i);
					// Stepping back keeps the element shifted into slot i from being skipped, so
					// adjacent "*" entries at 0 and 1 are both removed.
					i--;
				}
			}	
			
			request.setAttribute("procTypeId",procTypeId);
			request.setAttribute("activityId",activityId);
			request.setAttribute("userEmailNotification",userEmailNotification);
			
			if(activityId.compareToIgnoreCase("") != 0) return mapping.findForward("showNewTaskEmailNotifications");
			else return mapping.findForward("showNewProcessEmailNotifications");
						
		} 
		else 
		{	
			return mapping.findForward("disconnect");
		}
	}
}
