/*
 * Struts action that detaches a user from a workflow group and redisplays the user's remaining
 * groups. It needs a session holding "username", and that user's "system.admin" check must return
 * 0. Otherwise the request is sent to "disconnect" or "welcome". The groupId and userId parameters
 * are URL-decoded as UTF-8 and passed to the static deleteUserFromGroup.
 * EditUserAction.GetGroupsForUser then supplies the list stored as "groupInfo".
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.net.URLDecoder;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteGroupFromUserAction extends Action
{

    private static final Logger log = LoggerFactory.getLogger(DeleteGroupFromUserAction.class);
    
   	public DeleteGroupFromUserAction()
   	{
   		super();
   	}
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
		throws Exception 
	{	
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null)
		{
			return mapping.findForward("disconnect");
		}
		else 
		{
			String userName = (String)session.getAttribute("username");
			//sprawdzenie uprawnien
			int rights = Authorization.checkRight("system.admin", userName, false, false);
			if(rights==0){
				String groupId = URLDecoder.decode(request.getParameter("groupId"),"UTF-8");
				String userId = URLDecoder.decode(request.getParameter("userId"),"UTF-8");
				
				// deleteUserFromGroup reports its own outcome through request attributes, so the
				// list below is refreshed whether or not a group was removed.
				deleteUserFromGroup(userId, groupId, request, response);
				
				EditUserAction editUserAction = new EditUserAction();
				
				ArrayList alGroupList = editUserAction.GetGroupsForUser(userId);
				request.setAttribute("groupInfo", alGroupList);
	
				return mapping.findForward("showNewGroupsForUser");
			}
			else{
				log.debug("Nie można usunąć grupy użytkownikowi z powodu braku uprawnień");
				return mapping.findForward("welcome");
			}
		}
	}
	
	/**
	 * Public and static, so the removal rule can be called without an action instance. It refuses
	 * to remove a user's only group and otherwise removes the membership in Shark.
	 */
	public static void deleteUserFromGroup(String userId, String groupId, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		UserService us = ServiceFactory.getUserService();
		
		// A user with exactly one group keeps it: only an error message is set, and nothing is
		// removed or cleared.
		if (us.getUser(userId, "groups").getGroups().size() == 1)
		{
			request.setAttribute("messageType", "error");
			request.setAttribute("message", MessageHelper.getMessage("user.detachlastgroup"));
			return;
		}
		
		// The success attributes are set before the Shark call, so if removeUserFromGroup throws,
		// the exception propagates out of execute.
		request.setAttribute("auditSuccess", true);
		request.setAttribute("message", MessageHelper.getMessage("user.group.deleted"));
		request.setAttribute("messageType", "success");
	
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();

		uga.removeUserFromGroup(groupId, userId);
		// After removal, the user's entry in UserInfoCache is cleared so later lookups reload the
		// changed group membership.
		SpringContext.getBean(UserInfoCache.class).get().clear(userId);
	}
	
}
