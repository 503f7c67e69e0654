/*
 * Shows the administrator's user list. A request without a session username, or from a user who is
 * not an admin, goes to welcome. Otherwise the submitted form is kept in the session, and
 * UsersDisplayTagUtils loads one page of users at the user's own page size together with the total
 * count. For a displaytag export, the page size is raised to the total so the whole list reads as
 * one page.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.SearchUserForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.UserInfo;
import com.talrarex.util.UsersDisplayTagUtils;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchUserAction extends Action {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession(false);
		String username = session!=null? (String) session.getAttribute("username") : null;

		if (session == null || username == null) {
			return mapping.findForward("welcome");
		}
		if (!Authorization.checkIsUserAdmin(username)) {
			return mapping.findForward("welcome");
		}

		SearchUserForm searchUserForm = (SearchUserForm) form;
		// With no form submitted, the form stored earlier stays in the session unchanged.
		if (searchUserForm != null) {
			session.setAttribute("searchUserForm", searchUserForm);
		}

		Integer pageSize = ServiceFactory.getUserSettingsService().getUserPageSize(username);

		CountedResult<UserInfo> allUsersList = UsersDisplayTagUtils.getUserList(request, pageSize);

		Long maxPageSize = allUsersList.getTotal();
		if(UsersDisplayTagUtils.isDisplayTagExport(request)) {
			// Raising the page size to the total makes iPageSize equal iMaxPageSize for exports.
			pageSize = maxPageSize.intValue();
		}

		request.setAttribute("iMaxPageSize", String.valueOf(allUsersList.getTotal()));
		request.setAttribute("iPageSize", pageSize.toString());
		request.setAttribute("usersInfo", allUsersList.getData());	
		request.setAttribute("auditSuccess", Boolean.valueOf(true));
		return mapping.findForward("showNewUsers");
	}

}
