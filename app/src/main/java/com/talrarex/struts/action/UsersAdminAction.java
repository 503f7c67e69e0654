package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.talrarex.util.UserInfo;
import com.talrarex.util.UsersDisplayTagUtils;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The users' administration screen: the page of users that the search form kept in the session
 * picks, with the message another action left for it.
 */
public class UsersAdminAction extends Action {

	/** The message to show and its type ("success", "error"), set by the action that runs this one. */
	@Getter
	@Setter
	private String sMessage = "";
	@Getter
	@Setter
	private String sMessageType = "";
	/** Set when the message comes from another action. */
	@Getter
	@Setter
	private boolean bExternal = false;

	/** The number of users found and the page size of the last list read. */
	public String sMaxSize;
	public String sPageSize;

	/** The page of users for the user's page size (all of them for an export). */
	public ArrayList<UserInfo> GetUserListFromDB(HttpServletRequest request, String userName) {
		int pageSize = ServiceFactory.getUserSettingsService().getUserPageSize(userName);
		CountedResult<UserInfo> users = UsersDisplayTagUtils.getUserList(request, pageSize);
		String maxSize = String.valueOf(users.getTotal());
		String pageSizeValue = String.valueOf(UsersDisplayTagUtils.isDisplayTagExport(request) ? users.getTotal() : pageSize);
		sMaxSize = maxSize;
		sPageSize = pageSizeValue;
		request.setAttribute("iMaxPageSize", maxSize);
		request.setAttribute("iPageSize", pageSizeValue);
		return new ArrayList<>(users.getData());
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		String userName = (String) session.getAttribute("username");
		if (!Authorization.checkIsUserAdmin(userName)) {
			return mapping.findForward("welcome");
		}
		if (bExternal && StringUtils.isNotEmpty(sMessage)) {
			request.setAttribute("message", sMessage);
			request.setAttribute("messageType", sMessageType);
		}
		request.setAttribute("usersInfo", GetUserListFromDB(request, userName));
		request.setAttribute("defaultTab", "user");
		return mapping.findForward("showUsersAdm");
	}
}
