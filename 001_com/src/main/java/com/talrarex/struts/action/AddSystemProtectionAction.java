/*
 * Handles a request that grants an administrator-chosen user or group a right on a named system
 * module, then rebuilds the system rights page. The caller needs a session holding a "username"
 * that passes the admin check; otherwise it is forwarded to "disconnect" or "welcome". The form's
 * name is checked against the Shark user/group administration before Authorization.AddRight is
 * called. Whatever the outcome, the flat system right list, two Shark flags and the message fields
 * are put on the request for the "showNewSystemProtections" view.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.SystemProtectionForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.valdador.pwfl.util.SharkUtils;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class AddSystemProtectionAction extends Action {


	/**
	 * Logger systemowy
	 */
	public static final Logger LOG = Logger.getLogger(AddSystemProtectionAction.class);

	/**
	 * Metoda dodaje nowe uprawnienia do okreœlonego modu³u systemu.
	 *
	 * @return ActionForward
	 */
	@Override
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		// Both stay empty when the name is neither an existing user or group nor "*", so the page
		// still shows a message box, but with no text.
		String message = "";
		String messageType = "";
		I18N oMessage = new I18N(request);
		LOG.trace("******************** AddSystemProtectionAction ********************");
		SystemProtectionForm oForm = (SystemProtectionForm) form;
		// Passing false means no session is created here, so a visitor without a session goes to
		// "disconnect".
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("username") != null) {
			if (!Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
				return mapping.findForward("welcome");
			}
			boolean bGroup = oForm.getIsGroup();
			if (Tools.isNullOrEmpty(oForm.getUserName()) == false) {
				if (oForm.getSystemModule() != null && oForm.getSystemModule().compareTo("") != 0) {
					try {
						UserGroupAdministration userGroupAdministration = Shark.getInstance().getAdminInterface().
								getUserGroupAdministration();
						// Since && binds tighter than ||, this reads (not group and user exists)
						// or (group and group exists) or name equals "*". For example, isGroup
						// true with an existing group "admins" passes, and "*" passes whatever the
						// group flag is.
						if (bGroup == false
												&& userGroupAdministration.
																		 doesUserExist(
												oForm.getUserName())
								|| bGroup == true
												&& userGroupAdministration.
																		 doesGroupExist(
												oForm.getUserName()) || oForm.getUserName().
								compareTo("*") == 0) {
							Authorization.AddRight(oForm.getSystemModule(),
									oForm.getUserName(), bGroup, true);
							message = oMessage.getString("Dodano_uprawnienie");
							messageType = "success";
							request.setAttribute("auditSuccess", true);
						}
					}catch(BaseException be){
						LOG.error(be.getMessage(), be);
						message = be.getMessage();
						messageType = "error";
					}
				} else {
					message = oMessage.getString("Nie_podano_modulu_systemu");
					messageType = "error";
				}
			} else {
				message = oMessage.getString("Nie_podano_nazwy_uzytkownika");
				messageType = "error";
			}

			// This is reached on success and on every validation failure, so the page always gets
			// a freshly read right list.
			RightsAdminAction oRightsAdminAction = new RightsAdminAction();
			ArrayList alSystemProtection = oRightsAdminAction.GetFlatSystemRightList();
			// Both flags are read with false as the fallback argument and passed to the view.
			Boolean showViewRights = SharkUtils.getSharkBooleanParam("Rights.Views.Enabled", false);
			request.setAttribute("showViewRights", showViewRights);

			Boolean showUserAccountRights = SharkUtils.getSharkBooleanParam("Rights.UserAccount.Enabled", false);
			request.setAttribute("showUserAccountRights", showUserAccountRights);

			request.setAttribute("messageType", messageType);
			request.setAttribute("message", message);
			request.setAttribute("showMessage", true);
			request.setAttribute("alSystemProtection", alSystemProtection);

			return (mapping.findForward("showNewSystemProtections"));
		} else
			return (mapping.findForward("disconnect"));
	}
}
