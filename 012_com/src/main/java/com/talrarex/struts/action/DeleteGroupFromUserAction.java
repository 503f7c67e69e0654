/*
 * Detaches a user from a workflow group and returns the refreshed list of that user's groups.
 * execute checks the session, URL-decodes groupId and userId, passes them to deleteUserFromGroup
 * and then reloads the user's groups through EditUserAction. deleteUserFromGroup is static so that
 * DeleteUserFromGroupAction can reuse it. It reports refusals only through request attributes or
 * the response status, not by a return value or an exception.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class DeleteGroupFromUserAction extends Action{
	
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response) 			throws Exception 	
    {
			
			HttpSession session = request.getSession(false);
	  		// Without a session or a username attribute the caller is not logged in, so nothing is
	  		// decoded or changed.
	  		if (session == null || session.getAttribute("username") == null)
	  		{
	  		    return mapping.findForward("disconnect");
	  		}
	  		
	  		String groupId = URLDecoder.decode(request.getParameter("groupId"), "UTF-8");
	  		String userId = URLDecoder.decode(request.getParameter("userId"), "UTF-8");
	  		
	  		deleteUserFromGroup(userId, groupId, request, response);
	  		
	  		EditUserAction editUserAction = new EditUserAction();
	  		ArrayList alGroupList =	editUserAction.GetGroupsForUser(userId);
	  			  		
	  		request.setAttribute("groupInfo", alGroupList);
	  		
	  		return mapping.findForward("showNewGroupsForUser");
  		
  		
	}
	
	public static void deleteUserFromGroup(String userId, String groupId, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		UserService us = ServiceFactory.getUserService();
  		// A user whose group list has exactly one entry is refused, so a user is not left without
  		// a group. Only the groups relation is fetched for this count.
  		if (us.getUser(userId, new String[] {"groups"}).getGroups().size() == 1) {
  			request.setAttribute("messageType", "error");
			request.setAttribute("message", MessageHelper.getMessage("user.detachlastgroup"));
			return;
  		}
  		
		request.setAttribute("auditSuccess", true);
		request.setAttribute("message", MessageHelper.getMessage("Uzytkownik_zostal_usuniety"));
		request.setAttribute("messageType", "success");
  		
  		String withViews = request.getParameter("withViews");
  		List<UserSearchViewTable> privateViews = null;
  		DBManagement dbm = new DBManagement();
  		// This guard runs before the removal, so a refusal leaves membership untouched. It applies
  		// only when withViews is absent and the right check on the group does not return -1. If
  		// the user then owns any private search views, the caller gets 403 and must resend with
  		// withViews. Example: no withViews and two private views gives 403, and nothing is
  		// removed.
  		if (withViews == null && Authorization.checkRight("system.workflow.processes.view", groupId, true, false) != -1) {
  			privateViews = dbm.GetAllUserSearchViewsForUserWithType(userId, "private");
  			if (!privateViews.isEmpty()) {
  				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
  				return;
  			}
  		}

  		// Boolean.valueOf gives true only for "true", ignoring case. Null or any other text keeps
  		// the views.
  		boolean deleteViews = Boolean.valueOf(withViews);

  		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
  		uga.removeUserFromGroup(groupId, userId);
  		// Cached user info is cleared after the Shark change, so later reads see the new group
  		// set.
  		UserInfoCache.get().clear(new String[] {userId});

  		if (deleteViews) {
  			// The list is loaded here when the guard above did not load it, which is always the
  			// case when withViews was sent.
  			if (privateViews == null) {
  				privateViews = dbm.GetAllUserSearchViewsForUserWithType(userId, "private");
  			}
  			for (UserSearchViewTable userSearchViewTable : privateViews) {
  				dbm.deleteUserSearchView(userSearchViewTable.getId().toString());
  			}
  		}
	}
}
