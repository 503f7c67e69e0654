/*
 * Handles a group search for a logged-in user. It takes the name and description criteria from the
 * form, fetches the matching groups through GroupAdminAction, and forwards them with the user's
 * page size to the "showNewGroups" view.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.SearchGroupForm;
import com.talrarex.util.GroupInfo;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchGroupAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		
		HttpSession session = request.getSession(false);		
		
		// getSession(false) never creates a session, so a missing session or one without
		// "username" sends the request to the welcome page.
		if(session == null || session.getAttribute("username")==null )
			return mapping.findForward("welcome");
		
		String userName=(String)session.getAttribute("username");
		
		String searchGroupName = null;
		String searchGroupDesc = null;
				
		HashMap<String, String> hmUserData = new HashMap<>();
		
		SearchGroupForm searchGroupForm = (SearchGroupForm)form;

		// With a null form the criteria map stays empty, so getGroups receives neither a "name"
		// nor a "description" key.
		if(searchGroupForm != null){
			session.setAttribute("searchGroupForm", searchGroupForm);
			
			searchGroupName = searchGroupForm.getSearchGroupName();
			searchGroupDesc = searchGroupForm.getSearchGroupDesc();
			
				hmUserData.put("name", searchGroupName);
				hmUserData.put("description", searchGroupDesc);		
		}
		
		GroupAdminAction groupAdminAction = new GroupAdminAction();
		List<GroupInfo> groups = groupAdminAction.getGroups(request, hmUserData);
		
		UserSettingsService uss = ServiceFactory.getUserSettingsService();
		int pageSize = uss.getUserPageSize(userName);
		request.setAttribute("pageSize", pageSize);
		request.setAttribute("groupsInfo", groups);
		
		request.setAttribute("auditSuccess", true);
		return mapping.findForward("showNewGroups");		
	}
}
