/*
 * Saves the submitted values of a workflow activity for the logged-in user, then shows the
 * activity page again with an audit-success flag. It reads the variable lines and the activity and
 * process ids from the dynamic form. It combines the engine admin name (a servlet context
 * parameter) and the admin password (from system properties) with the session user and hands them
 * to WfActivityManager. Rendering is then handed to a fresh ProcesActivityAction. Any failure is
 * logged and shown on the "systemMessage" page.
 */
package com.talrarex.struts.action;

import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.struts.form.VariableListForm;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SaveActivityFormAction extends Action{

	public static Logger log = Logger.getLogger(SaveActivityFormAction.class);

	public ActionForward execute(ActionMapping mapping,ActionForm form,
			  HttpServletRequest request, HttpServletResponse response){
		try {

			log.trace("******************** SaveActivityFormAction ********************");

			// getSession(false) avoids creating a session, so a missing session or username
			// returns to "welcome" before the form is touched.
			HttpSession session = request.getSession(false);
			if (session == null || session.getAttribute("username") == null) {
				return mapping.findForward("welcome");
			}
				        

			DynaActionForm varForm;
			VariableListForm[] variableListForm;

			varForm = (DynaActionForm) form;

			// The form must be a DynaActionForm whose "lines" holds a VariableListForm array; a
			// different type throws ClassCastException, which the catch below turns into a system
			// message.
			variableListForm = (VariableListForm[]) varForm.get("lines");

			String activityId = (String)varForm.get("activityId");
			String processKey = (String)varForm.get("processId");

			ServletContext servletContext = session.getServletContext ();
			String sAdminName = servletContext.getInitParameter("Shark_admin_username");

			String sAdminPassw = SystemProperties.getPassword(DefinedSystemParameter.ADMIN_PASSWORD);

			WfActivityManager wfActivityManager;
			
			String sUserName = (String)session.getAttribute("username") ;
			
			wfActivityManager = new WfActivityManager(variableListForm,
					activityId, processKey, sAdminName, sAdminPassw, sUserName, null, null);

			wfActivityManager.saveActivity();

			// Set before delegating, so the page built by ProcesActivityAction sees the flag in
			// the same request.
			request.setAttribute("auditSuccess", true);
			
			// A new instance per call, with initActivityId and initProcessId set before execute;
			// it reuses this mapping, so this action's mapping must define any forward it looks
			// up.
			ProcesActivityAction procesActivityAction = new ProcesActivityAction();
			procesActivityAction.initActivityId = activityId;
			procesActivityAction.initProcessId = processKey;
			
			return procesActivityAction.execute(mapping, form, request, response);
			
		}catch (Throwable th) {
			// Throwable is caught, so errors as well as exceptions end here; getMessage may be
			// null and is stored as is.
			log.error(th.getMessage(), th);
			request.setAttribute("message", th.getMessage());
			return mapping.findForward("systemMessage");
		}
	}
}
