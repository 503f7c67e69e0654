/*
 * Prepares the form for a new process email notification by listing the activities of one process
 * definition with their translated names. Only a logged-in admin gets through. It finds the
 * process by definition id and package id, then passes both ids back to the form as request
 * attributes.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class NewProcessEmailNotificationAction extends Action {

	public static Logger log = Logger.getLogger(NewProcessEmailNotificationAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		String username = null;
		if (session != null)
			username = (String) session.getAttribute("username");

		// Same gate as the other admin actions: a missing session or username goes to disconnect,
		// and a non-admin goes to welcome.
		if (session == null || username == null)
			return mapping.findForward("disconnect");
		else {
			if (!Authorization.checkIsUserAdmin(username)) {
				return mapping.findForward("welcome");
			}
		}
		
		I18Nxpdl xpdl = new I18Nxpdl(request);
		try {
			String procTypeId = request.getParameter("procTypeId");
			String processPackageId = request.getParameter("processPackageId");

			// The lookup by both ids comes first; the id-only lookup below runs only when this one
			// returns null.
			WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procTypeId, processPackageId);
			
			//nie działało w przypadku gdy getWorkflowProcessByDefId nie znajduje procesu po id + packageId
			//workaround
			if (wp == null)
				wp = SharkFunctions.getWorkflowProcessByDefId(procTypeId);
			
			// If both lookups return null, this call throws, and the catch below leaves every
			// attribute unset.
			Activities activities = wp.getActivities();
			ArrayList<String[]> alActi = new ArrayList<String[]>();
			for (int i = 0; i < activities.size(); i++) {
				Activity activity = activities.get(i);
				// The translation key uses processPackageId from the request, even when the
				// process came from the id-only lookup.
				alActi.add(new String[] { activity.getId(), xpdl.getString(XpdlKey.forPackage(processPackageId).forProcess(procTypeId).forActivity(activity.getId()).getKey()) });
			}
			request.setAttribute("activities", alActi);

			// The ids are set only when the activity list was built without error.
			request.setAttribute("processPackageId", processPackageId);
			request.setAttribute("procTypeId", procTypeId);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		// The form is shown even after an error.
		return mapping.findForward("showNewProcessEmailNotification");
	}
}
