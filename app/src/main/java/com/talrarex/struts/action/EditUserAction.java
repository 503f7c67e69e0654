/*
 * Loads one user by its full id and fills the administrator's edit screen with it. execute first
 * requires a session with a logged-in administrator, then reads the user, splits the id into
 * domain and name for the form, and copies the user's details and blocked state into it. It also
 * puts the user's groups, positions, active flag and id in the request for "showEditUser".
 * GetGroupsForUser reads the user again with its groups and turns each one into a GroupInfo,
 * ordered by name.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.UserDataForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.GroupInfo;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The screen where the administrator edits a user ("userId", the full name with its domain): the
 * user's data in the form, its groups and its positions.
 */
public class EditUserAction extends Action {

	/** The groups the user belongs to, by name. */
	public ArrayList<GroupInfo> GetGroupsForUser(String userId) {
		// The "groups" argument asks for the groups with the user; when no user has this id, the
		// method returns an empty list rather than null.
		User user = ServiceFactory.getUserService().getUser(userId, "groups");
		ArrayList<GroupInfo> groups = new ArrayList<>();
		if (user != null) {
			// Sorting by group name makes the screen list the groups alphabetically, whatever
			// order the user holds them in.
			for (UserGroup group : user.getGroups().stream().sorted(Comparator.comparing(UserGroup::getName)).collect(Collectors.toList())) {
				GroupInfo info = new GroupInfo();
				info.setM_sGroupName(group.getName());
				info.setM_sGroupDescription(group.getDescription());
				groups.add(info);
			}
		}
		return groups;
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		// getSession(false) never creates a session, so a visitor with no session goes to
		// "disconnect" without getting one.
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		if (!Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
			return mapping.findForward("welcome");
		}
		String userId = Tools.decodeJavaUTF8String(request.getParameter("userId"));
		User user = ServiceFactory.getUserService().getUser(userId, true, "groups");
		// An unknown id stops here, before the form is touched.
		if (user == null) {
			return mapping.findForward("showError");
		}
		UserDataForm userDataForm = (UserDataForm) form;
		// For example "corp/jsmith" gives domain "corp" and name "jsmith", while "jsmith" gives
		// domain "" and name "jsmith"; the contains checks matter because substringBefore returns
		// the whole id when there is no "/".
		String domain = StringUtils.substringBefore(userId, "/");
		userDataForm.setDomainName(userId.contains("/") ? domain : "");
		userDataForm.setUserName(userId.contains("/") ? StringUtils.substringAfter(userId, "/") : userId);
		userDataForm.setUserFirstName(user.getFirstName());
		userDataForm.setUserLastName(user.getLastName());
		userDataForm.setUserEmail(user.getEmail());
		userDataForm.setUserNumber(user.getNumber());
		userDataForm.setUserBlocked(SpringContext.getBean(BlockedUserService.class).isUserBlocked(user));

		List<Position> positions = FinderFactory.getPositionFinder().findByUserName(userId);
		// The request holds the id as decoded above, so the page sees the same value that was used
		// for the lookups.
		request.setAttribute("groupInfo", GetGroupsForUser(userId));
		request.setAttribute("positions", positions);
		request.setAttribute("userActive", user.isActive());
		request.setAttribute("userId", userId);
		return mapping.findForward("showEditUser");
	}
}
