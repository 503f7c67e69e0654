/*
 * Prepares the form for adding a notification tied to an activity of one process definition. After
 * checking for a logged-in admin, it resolves the package of the definition named in processDefId.
 * It then loads the workflow process and pairs each activity id with its translated name for the
 * form.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;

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

/**
 * Dodawanie nowego powiadomienia za czasu wykonywanie aktywności.
 * 
 */
public class NewNotificationActivityAction extends Action {

	public static Logger log = Logger.getLogger(NewNotificationActivityAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		String username = null;
		if (session != null)
			username = (String) session.getAttribute("username");

		// No session or no username leads to disconnect, while a logged-in non-admin is sent to
		// welcome.
		if (session == null || username == null)
			return mapping.findForward("disconnect");
		else {
			if (!Authorization.checkIsUserAdmin(username)) {
				return mapping.findForward("welcome");
			}
			try {
				I18Nxpdl xpdl = new I18Nxpdl(request);
				String procTypeId = request.getParameter("processDefId");
				// The package id is needed to build each activity's translation key.
				String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procTypeId);

				WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procTypeId);
				Activities activities = wp.getActivities();
				ArrayList<String[]> alActi = new ArrayList<String[]>();
				for (int i = 0; i < activities.size(); i++) {
					Activity activity = activities.get(i);

					String key = XpdlKey.forPackage(packageId).forProcess(procTypeId).forActivity(activity.getId()).getKey();
					// Each row is {activityId, translated name}, in the order the process lists
					// its activities.
					alActi.add(new String[] { activity.getId(), xpdl.getString(key) });
				}
				// Set only after the whole loop, so any failure above leaves the attribute unset.
				request.setAttribute("activities", alActi);
			} catch (Exception e) {
				// Errors are only logged; the form is still shown.
				log.error(e.getMessage(), e);
			}

			return mapping.findForward("showNewNotificationActivityForm");
		}
	}
}
