/*
 * Struts action that adds a user to a workflow group and then shows that user's refreshed group
 * list. A request with no session, or with no "username" session attribute, goes to the
 * "disconnect" forward. Otherwise the groupId and userId parameters pass through
 * Tools.decodeJavaUTF8String and the caller's "system.admin" right is checked. Only a result of 0
 * lets the Shark user-group administration add the membership, after which
 * EditUserAction.GetGroupsForUser supplies the list exposed as "groupInfo".
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddGroupToUserAction extends Action   {

    private static final Logger log = LoggerFactory.getLogger(AddGroupToUserAction.class);

	public AddGroupToUserAction() {
		super();
	}
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
	throws Exception 
	{
		
		// getSession(false) never creates a session, so an expired login leads to the disconnect
		// forward instead of an empty new session.
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null)
		{
			return mapping.findForward("disconnect");
		}
		else 
		{
			String groupId = request.getParameter("groupId");
			String userId = request.getParameter("userId");
			groupId = Tools.decodeJavaUTF8String(groupId);
			userId = Tools.decodeJavaUTF8String(userId); 
			//sprawdzenie czy ma uprawnienia do dodawania grup lub admin
			String userName = (String)session.getAttribute("username");
			int rights = Authorization.checkRight("system.admin", userName, false, false);
			if(rights==0){
				UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();

				// Membership is checked first, so repeating the request for a user already in the
				// group skips addUserToGroup and still reaches the success view.
				if (!uga.doesUserBelongToGroup(groupId, userId))
					uga.addUserToGroup(groupId, userId);

				EditUserAction editUserAction = new EditUserAction();
				ArrayList alGroupList = editUserAction.GetGroupsForUser(userId);
				request.setAttribute("groupInfo", alGroupList);
		    	request.setAttribute("auditSuccess", true);
				return mapping.findForward("showNewGroupsForUser");
			}
			else{
				// A caller without the right gets only a debug log and the welcome forward, with
				// no message attribute set.
				log.debug("Nie można dodać grupy do użytkowka z powodu braku uprawnień");
				return mapping.findForward("welcome");
			}
		}
		
	}
}
