/*
 * Removes all five per-process-type rights of one user or group for the given process type. It
 * then clears that user's rights tree and shows the type's protection list again.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteProcessProtectionAction extends Action
{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession(false);

        // Requests without a signed-in session go to the disconnect forward.
        if (session==null||session.getAttribute("username")==null)
            return mapping.findForward("disconnect");
		
		String procTypeId = request.getParameter("procTypeId");
		String userId = request.getParameter("userId");
		userId = Tools.decodeJavaUTF8String(userId);
		String isGroup = request.getParameter("isGroup");
		boolean bGroup = new Boolean(isGroup);

		// Each right name is the general process right, a dot and the type id, the same names that
		// AddProcessProtectionAction grants.
		Authorization.deleteRight("System.Workflow.Processes.view."+procTypeId, userId, bGroup);
		Authorization.deleteRight("System.Workflow.Processes.create."+procTypeId, userId, bGroup);
		Authorization.deleteRight("System.Workflow.Processes.delete."+procTypeId, userId, bGroup);
		Authorization.deleteRight("System.Workflow.Processes.stats."+procTypeId, userId, bGroup);
		Authorization.deleteRight("System.Workflow.Processes.history." + procTypeId, userId, bGroup);
		// This runs once, after all five deletions, and receives only the id, not the group flag.
		Authorization.clearRightsTree(userId);

		ProcessProtectionAction processProtectionAction = new ProcessProtectionAction();
		ArrayList alProcessProtection = processProtectionAction.GetUserRightList(procTypeId);
		request.setAttribute("alProcessProtection", alProcessProtection);
		request.setAttribute("auditSuccess", true);
		return mapping.findForward("showNewProcessProtections");
	}
}
