/*
 * Shows the XPDL package admin view only to a logged-in admin and sends everyone else to welcome.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfbase.BaseException;

/**
 * Akcja odpowiada za wyświetlanie okna administarcyjnego pakietów XPDL.
 * 
 */
public class PackageAdminAction extends Action {

	public static Logger log = Logger.getLogger(PackageAdminAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws BaseException {
		log.info("******************************PackageAdminAction********************");
		/* sprawdzam czy użytkownik jest zalogowany */
		HttpSession session = request.getSession(false);
		String username = null;
		if (session != null)
			username = (String) session.getAttribute("username");
		// Unlike the other admin actions here, a missing session or username goes to welcome
		// rather than to disconnect.
		if (session == null || username == null)
			return mapping.findForward("welcome");
		else {
			// Admin rights are checked by username on every request, so a change in rights takes
			// effect on the next call.
			if (!Authorization.checkIsUserAdmin(username)) {
				return mapping.findForward("welcome");
			} else {
				return mapping.findForward("showPackageAdm");
			}
		}
	}
}
