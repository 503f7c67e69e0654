/*
 * Adds a user or group to the sharing list of a saved search view, then shows the updated list.
 * The view comes from the "viewId" request parameter and the share target comes from the form. A
 * share is written only when the target is non-empty and differs from the logged-in user. It is
 * then checked for ownership or admin rights and for duplicates. A new share also sets the view's
 * access level to "public". Requests without a session or a "username" attribute go to
 * "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.UserCalendarShareForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.axis.utils.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddUserViewsShareAction extends Action{
	
	public static Logger log = Logger.getLogger(AddUserViewsShareAction.class);
	 
	public ActionForward execute (ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession(false);
		
		
		if( session != null && session.getAttribute("username") != null)	
		{
			String username = (String) session.getAttribute("username");
			String viewId = request.getParameter("viewId");
			
			UserCalendarShareForm userViewShareForm = (UserCalendarShareForm) form;
			String shareUser = userViewShareForm.getUserName();
			
			DBManagement dbm = new DBManagement();
			
			if (!StringUtils.isEmpty(shareUser) && !shareUser.equals(username))
			{
				// Only the view's owner or an admin may share it; anyone else is sent to "welcome"
				// before anything is written.
				if (!username.equals(dbm.getUserSearchView(viewId).getUserName()) && !Authorization.checkIsUserAdmin(username))
					return mapping.findForward("welcome");
				// The duplicate check uses the view, the target and the group flag together, so
				// one name can be shared once as a user and once as a group.
				boolean isSharedExists = dbm.isSearchViewShareExists(viewId, shareUser,userViewShareForm.getIsGroup());
				if(!isSharedExists)
				{
					UserSearchViewProtectionTable userSearchViewProtectionTable = new UserSearchViewProtectionTable(viewId, shareUser, userViewShareForm.getIsGroup()); 
					dbm.addUserSearchViewProtection(userSearchViewProtectionTable);
					
					// The view is loaded again after the share row is inserted, and saved with
					// access level "public".
					UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(viewId);
					userSearchViewTable.setAccessLevel("public");
					dbm.changeUserSearchView(userSearchViewTable);
				}
			}
					
			// The share list is reloaded and the success message set on every path through this
			// branch, including when the target was empty, the user itself, or already shared.
			ArrayList alSharedUser = null;
			alSharedUser =  dbm.getUserSearchViewProtection(viewId);
			request.setAttribute("alSharedUser", alSharedUser);
			request.setAttribute("message",MessageHelper.getMessage("Uzytkownik_lub_grupa_zostal_dodany"));
			request.setAttribute("messageType", "success");
			
			return mapping.findForward("showNewUserViewsShare");
		}
		else
			return mapping.findForward("disconnect");
	}
}
