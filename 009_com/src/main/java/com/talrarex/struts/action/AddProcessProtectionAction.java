/*
 * Grants an administrator-chosen user or group rights to view, create, delete, see statistics for
 * and see history of one process type. Each requested right is added for that type only when the
 * target's general right of the same kind checks nonzero. Otherwise its label is collected into an
 * error message listing the rights that could not be granted. Afterwards the type's rights list is
 * reloaded and the protections page is shown again, even after an exception or when the target is
 * unknown.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.ProcessProtectionForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class AddProcessProtectionAction extends Action {

	public static Logger log = Logger.getLogger(AddProcessProtectionAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		ProcessProtectionForm processProtectionForm = (ProcessProtectionForm) form;

		log.debug("******************************AddProcessProtectionAction********************");
		HttpSession session = request.getSession(false);

		// Only signed-in administrators reach the grant logic; everyone else goes to the
		// disconnect or welcome forward.
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		if (!Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
			return mapping.findForward("welcome");
		}

		String procTypeId = request.getParameter("procTypeId");
		// Without a process type nothing can be granted, so the page is shown without loading the
		// rights list.
		if (procTypeId == null || procTypeId.compareToIgnoreCase("") == 0) {
			return mapping.findForward("showNewProcessProtections");
		}
		String isGroup = processProtectionForm.getIsGroup();
		// new Boolean(String) is true only for "true" in any case, so a missing isGroup value
		// treats the target as a user.
		boolean bGroup = new Boolean(isGroup);

		try {
			UserGroupAdministration userGroupAdministration = Shark
					.getInstance().getAdminInterface()
					.getUserGroupAdministration();

			// The target must exist as a user or as a group, as bGroup selects, or be the wildcard
			// "*". An unknown name skips every grant and sets no message.
			if ((false == bGroup && userGroupAdministration
					.doesUserExist(processProtectionForm.getUserName()))
					|| (true == bGroup && userGroupAdministration
							.doesGroupExist(processProtectionForm.getUserName()))
					|| processProtectionForm.getUserName().compareTo("*") == 0) {
				// The five general rights are read up front, and each result decides below whether
				// the matching type-specific right can be added.
				int nViewRight = Authorization.checkRight(
						"System.Workflow.Processes.view", processProtectionForm
								.getUserName(), bGroup, false);
				int nCreateRight = Authorization.checkRight(
						"System.Workflow.Processes.create", processProtectionForm
								.getUserName(), bGroup, false);
				int nDeleteRight = Authorization.checkRight(
						"System.Workflow.Processes.delete", processProtectionForm
								.getUserName(), bGroup, false);
				int nStatsRight = Authorization.checkRight(
						"System.Workflow.Processes.stats", processProtectionForm
								.getUserName(), bGroup, false);
				int nHistRight = Authorization.checkRight(
						"System.Workflow.Processes.history", processProtectionForm
								.getUserName(), bGroup, false);
				
				// Collects the labels of refused rights, joined by ", ". For example, if view and
				// delete are refused, the list holds both labels, while a granted create adds
				// nothing.
				String overrideTypes = "";
				if (processProtectionForm.getViewProcess()) {
					// A zero general right blocks the type-specific grant. For example,
					// "System.Workflow.Processes.view." plus procTypeId is added only when
					// nViewRight is nonzero.
					if (nViewRight != 0) {
						Authorization.addRight(
								"System.Workflow.Processes.view." + procTypeId,
								processProtectionForm.getUserName(), bGroup);
					} else {
						overrideTypes += MessageHelper.getMessage("Podglad_procesu");
					}
				}

				if (processProtectionForm.getCreateProcess()) {
					if (nCreateRight != 0) {
						Authorization.addRight(
								"System.Workflow.Processes.create." + procTypeId,
								processProtectionForm.getUserName(), bGroup);
					} else {
						if(StringUtils.isNotEmpty(overrideTypes)){
							overrideTypes += ", ";
						}
						overrideTypes += MessageHelper.getMessage("Tworzenie_procesu");
					}
				}

				if (processProtectionForm.getDeleteProcess()) {
					if (nDeleteRight != 0) {
						Authorization.addRight(
								"System.Workflow.Processes.delete." + procTypeId,
								processProtectionForm.getUserName(), bGroup);
					} else {
						if(StringUtils.isNotEmpty(overrideTypes)){
							overrideTypes += ", ";
						}
						overrideTypes += MessageHelper.getMessage("Usuwanie_procesu");
					}
				}

				if (processProtectionForm.getStatsProcess()) {
					if (nStatsRight != 0) {
						Authorization.addRight(
								"System.Workflow.Processes.stats." + procTypeId,
								processProtectionForm.getUserName(), bGroup);
					} else {
						if(StringUtils.isNotEmpty(overrideTypes)){
							overrideTypes += ", ";
						}
						overrideTypes += MessageHelper.getMessage("Statystyki");
					}
				}
				
				if (processProtectionForm.getHistoryProcess()) {
					if (nHistRight != 0) {
						Authorization.addRight(
								"System.Workflow.Processes.history." + procTypeId,
								processProtectionForm.getUserName(), bGroup);
					} else {
						if(StringUtils.isNotEmpty(overrideTypes)){
							overrideTypes += ", ";
						}
						overrideTypes += MessageHelper.getMessage("Wszystkie historie");
					}
				}

				// Refusals produce one error message made of the override text, " | " and the
				// labels. auditSuccess is set even when some rights were refused.
				if (StringUtils.isNotEmpty(overrideTypes)) {
					request.setAttribute("messageType", "error");
					request.setAttribute("message",
							MessageHelper.getMessage("protection.error.override") + ". | " + overrideTypes + ".");
				}
				request.setAttribute("auditSuccess", true);
			}
		} catch (Exception be) {
			// Any failure, including one from the workflow engine, is shown as the exception
			// message, and auditSuccess stays unset in that case.
			log.error(be.getMessage(), be);
			request.setAttribute("message", be.getMessage());
			request.setAttribute("messageType", "error");
		}

		// The request's processPackageId is copied into the request attributes for the page.
		String processPackageId = request.getParameter("processPackageId");
		request.setAttribute("processPackageId", processPackageId);
		ProcessProtectionAction processProtectionAction = new ProcessProtectionAction();
		ArrayList alProcessProtection = processProtectionAction
				.GetUserRightList(procTypeId);

		request.setAttribute("alProcessProtection", alProcessProtection);
		return mapping.findForward("showNewProcessProtections");
	}
}
