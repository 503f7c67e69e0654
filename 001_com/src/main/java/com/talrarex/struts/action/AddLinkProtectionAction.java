/*
 * Lets an admin grant a user or group a right level on one link. The levels cascade: "modify" also
 * grants "read", and "delete" also grants "modify" and "read". The grant is attempted only when
 * the target's general links right check returns non-zero; zero sets an override error instead.
 * Afterwards the link's protection list is reloaded. The success message is set only when
 * auditSuccess was set to true.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddLinkProtectionAction extends Action {
	public static Logger log = Logger.getLogger(AddLinkProtectionAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		log.info("******************************AddLinkProtectionAction********************");
		HttpSession session = request.getSession(false);

		// No session or username goes to disconnect. A logged-in user who is not an admin goes to
		// welcome.
		if ((session == null) || (session.getAttribute("username") == null)) {
			return mapping.findForward("disconnect");
		} else if (!Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
			return mapping.findForward("welcome");
		} else {
			I18N oMessage = new I18N(request);
			ProtectionForm protectionForm = (ProtectionForm) form;

			// pobranie id zestawu
			String linkId = request.getParameter("linkId");
			if (linkId != null) {
				// A null or empty linkId skips all work, so the view gets neither alLinkProtection
				// nor any message.
				if (linkId.compareToIgnoreCase("") != 0) {
					String isGroup = protectionForm.getIsGroup();
					// Boolean parsing yields true only for "true" in any letter case. Null or any
					// other text gives false, so the right is checked and granted for a user
					// rather than a group.
					boolean bGroup = new Boolean(isGroup).booleanValue();
					int nLinksRight = Authorization.CheckRight(
							RightTreeBuilder.builder()
							.system()
							.archive()
							.links()
							.build(),
							protectionForm.getUserName(), bGroup, false);
					if (nLinksRight != 0) {
						// compareTo throws NullPointerException when no right level was submitted.
						if (protectionForm.getRightLevel().compareTo("read") == 0) {
							// The level text itself becomes the last segment of the right path
							// under links and the link id.
							Authorization
							.AddRight(
									RightTreeBuilder.builder()
									.system()
									.archive()
									.links()
									.custom(linkId)
									.custom(protectionForm.getRightLevel())
									.build(),
									protectionForm.getUserName(), bGroup, true);
						}
						if (protectionForm.getRightLevel().compareTo("modify") == 0) {
							Authorization
							.AddRight(
									RightTreeBuilder.builder()
									.system()
									.archive()
									.links()
									.custom(linkId)
									.custom(protectionForm.getRightLevel())
									.build(),
									protectionForm.getUserName(), bGroup, true);
							Authorization
							.AddRight(
									RightTreeBuilder.builder()
									.system()
									.archive()
									.links()
									.custom(linkId)
									.read()
									.build(),
									protectionForm.getUserName(), bGroup, true);
						}
						if (protectionForm.getRightLevel().compareTo("delete") == 0) {
							Authorization
							.AddRight(
									RightTreeBuilder.builder()
									.system()
									.archive()
									.links()
									.custom(linkId)
									.custom(protectionForm.getRightLevel())
									.build(),
									protectionForm.getUserName(), bGroup, true);
							Authorization
							.AddRight(
									RightTreeBuilder.builder()
									.system()
									.archive()
									.links()
									.custom(linkId)
									.modify()
									.build(),
									protectionForm.getUserName(), bGroup, true);
							Authorization
							.AddRight(
									RightTreeBuilder.builder()
									.system()
									.archive()
									.links()
									.custom(linkId)
									.read()
									.build(),
									protectionForm.getUserName(), bGroup, true);
						}

						// This is set after the level checks, so a level other than read, modify
						// or delete grants nothing yet still counts as success.
						request.setAttribute("auditSuccess", true);

					} else {
						request.setAttribute("messageType", "error");
						request.setAttribute("message", oMessage.getString("protection.error.override"));
					}
					// The protection list is reloaded on both the granted and the refused branch.
					LinkProtectionAction linkProtectionAction = new LinkProtectionAction();
					ArrayList alLinkProtection = linkProtectionAction.GetUserRightList(linkId);
					request.setAttribute("alLinkProtection", alLinkProtection);

				}
			}

			// komunikat o sukcesie nie nadpisuje bledu
			if (Boolean.TRUE.equals(request.getAttribute("auditSuccess"))) {
				request.setAttribute("message", MessageHelper.getMessage("Dodano_uprawnienie"));
				request.setAttribute("messageType", "success");
			}
			
			return mapping.findForward("showNewLinkProtections");
		}
	}
}
