/*
 * Renames and re-describes a saved user search view from a Struts form, then forwards to a message
 * page. Requests without a session or without a logged-in user go to the disconnect forward. Users
 * who neither own the view nor pass the admin check go to the welcome forward, and nothing is
 * changed. Both success and failure end on the showMessage forward, with the outcome text in the
 * "message" request attribute.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.UserViewForm;
import com.talrarex.util.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeUserViewAction extends Action {

	public static Logger log = Logger.getLogger(ChangeUserViewAction.class);

	public ChangeUserViewAction() {

	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		log.debug("**********ChangeUserViewAction*****************");
		I18N oMessage = new I18N(request);
		UserViewForm userViewForm = (UserViewForm) form;

		// getSession(false) does not create a session, so an expired login is caught here instead
		// of being hidden by a new empty session.
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}

		String sUserName = (String) session.getAttribute("username");

		try {
			String viewId = userViewForm.getUserViewId();
			DBManagement dbm = new DBManagement();
			UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(viewId);
			// Ownership is an exact equals match against the view's stored user name, and admins
			// may edit views that belong to other users.
			if (!sUserName.equals(userSearchViewTable.getUserName()) && !Authorization.checkIsUserAdmin(sUserName)) {
				return mapping.findForward("welcome");
			}
			// Only the name and description are overwritten; the other fields of the loaded row
			// are passed back to changeUserSearchView as they were read.
			userSearchViewTable.setViewName(userViewForm.getUserViewName());
			userSearchViewTable.setViewDescr(userViewForm.getUserViewDescr());
			dbm.changeUserSearchView(userSearchViewTable);
			request.setAttribute("message", oMessage.getString("Ustawienia_widoku_zostaly_zmienione"));
		} catch (Exception e) {
			// Any exception, including one from the lookup or the admin check, is shown to the
			// user with its localized text appended, instead of being propagated.
			request.setAttribute("message", 
				"" + oMessage.getString("Blad_zmieniony_widoku") + ": " + e.getLocalizedMessage());
		}

		return mapping.findForward("showMessage");
	}

}
