/*
 * Prepares the edit page for one workflow activity's e-mail notification settings. It reads the
 * activity id and process definition id from the request and loads three notification template
 * paths into the form. Wildcard "*" user rows become the three all-participant flags and are then
 * removed from the per-user list. The workflow process definition supplies the activity's name,
 * description and performer. Everything is placed in request attributes before forwarding to
 * "showDetailActivityEdit", or null is returned when no process definition is found.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.EmailNotificationTable;
import com.talrarex.struts.form.EmailNotificationForm;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.ProcesType;
import com.talrarex.util.SharkFunctions;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class EditActivityAction extends Action 
{

	public static Logger log = Logger.getLogger(EditActivityAction.class);

	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response) throws BaseException
	{
		log.info("******************************EditActivityAction********************");
		
		EmailNotificationForm emailNotificationForm = (EmailNotificationForm)form;
		// The form is null when no form bean is mapped for this action, so a fresh one is built
		// here; it reaches the page only through the request attribute set below.
		if (emailNotificationForm == null)
			emailNotificationForm = new EmailNotificationForm();
		
		String activityId = request.getParameter("activityId");
		String procDefId = request.getParameter("procTypeId");
		
		DBManagement dbManager = new DBManagement();

		// Each call reads one named setting for this process definition and activity pair.
		String sTemplatePathCreate = dbManager.GetProcessData(procDefId, activityId, "EmailTemplatePathCreate");
		String sTemplatePathClose = dbManager.GetProcessData(procDefId, activityId, "EmailTemplatePathClose");
		String sTemplatePathDeadline = dbManager.GetProcessData(procDefId, activityId, "EmailTemplatePathDeadline");

		emailNotificationForm.setTemplatePathCreate(sTemplatePathCreate);
		emailNotificationForm.setTemplatePathClose(sTemplatePathClose);
		emailNotificationForm.setTemplatePathDeadline(sTemplatePathDeadline);

		
		//Set all participant notification to false
		emailNotificationForm.setAllParticipantNotificationClose("false");
		// The flags start as the string "false" so that only matching wildcard rows in the loop
		// below can switch them to "true".
		emailNotificationForm.setAllParticipantNotificationCreate("false");
		emailNotificationForm.setAllParticipantNotificationDeadline("false");

		ArrayList userEmailNotification = dbManager.GetUsersEmailNotification(procDefId, activityId);
		
		//Wildcard ("*") user entries switch on the all-participant notification flags
		for(int i = 0; i < userEmailNotification.size(); i++)
		{
			EmailNotificationTable emailNotification = (EmailNotificationTable)userEmailNotification.get(i);
			if (emailNotification.getSUserName().compareToIgnoreCase("*") == 0)
			{
				if (emailNotification.getSNotificationType() != null)
				{
					// The user name match ignores case, but the notification type match is
					// case-sensitive, so a type of "Create" would leave the create flag false.
					if (emailNotification.getSNotificationType().compareTo("create") == 0)
						emailNotificationForm.setAllParticipantNotificationCreate("true");
					if (emailNotification.getSNotificationType().compareTo("close") == 0)
						emailNotificationForm.setAllParticipantNotificationClose("true");
					if (emailNotification.getSNotificationType().compareTo("deadline") == 0)
						emailNotificationForm.setAllParticipantNotificationDeadline("true");
				}
			}
		}
		//Usuniecie rekordu dla wszystkich uzytkownikow
		for(int i = 0; i < userEmailNotification.size(); i++)
		{
			EmailNotificationTable emailNotification = (EmailNotificationTable)userEmailNotification.get(i);
			if (emailNotification.getSUserName().compareToIgnoreCase("*") == 0)
			{
				userEmailNotification.remove(i);
				// Stepping back keeps the next element from being skipped after remove shifts the
				// list left. With "*" rows at indexes 2 and 3, removing index 2 moves the second
				// row to 2, and without i-- the loop would go on at 3 and keep it.
				i--;
			}
		}
			
		
		ProcesType procType = null;
		ActivityVariable actVar = null;

		//Ziskanie workflow process na podstawie ID procedury
		WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procDefId);
		// With no process definition for the id, no request attributes are set and null is
		// returned, so Struts forwards nowhere.
		if (wp != null)
		{
			String activityName = wp.getActivity(activityId).getName();
			String activityDescr = wp.getActivity(activityId).getDescription();
			String activityPerformer = wp.getActivity(activityId).getPerformer();
			
			actVar = new ActivityVariable(activityId,activityName,"",true);
			actVar.setProcDefId(procDefId);
			actVar.setSDescription(activityDescr);
			actVar.setSPerformer(activityPerformer);
			
			// The process definition id doubles as the image name handed to the page.
			String sImageName = wp.getId();
			
			request.setAttribute("emailNotificationForm", emailNotificationForm);
			request.setAttribute("userEmailNotification", userEmailNotification);
			
			request.setAttribute("imageName", sImageName);
			request.setAttribute("procTypeId", procDefId);
			request.setAttribute("activityId", activityId);
			
			request.setAttribute("activity", actVar);
			return mapping.findForward("showDetailActivityEdit");
		}
		return null;
	}

}
