/*
 * Imports users from the LDAP directory of a chosen domain into a user group, then reloads the
 * paged user list and forwards to showNewUsers. A missing domain or an exceeded license user limit
 * is reported to the page through the message and messageType attributes. Other exceptions
 * propagate from execute.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.i18n.I18N;
import com.talrarex.ldap.LDAPManager;
import com.talrarex.struts.form.ImportUserForm;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.exceptions.TooManyUsersException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ImportLDAPUserAction extends Action {
	public static Logger log = Logger.getLogger(ImportLDAPUserAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		I18N oMessage = new I18N(request);

		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("username") != null) {
			String sUserName = (String) session.getAttribute("username");
			DBManagement dbm = new DBManagement();

			ImportUserForm importUserForm = (ImportUserForm) form;
			String sFormFilter = importUserForm.getSearchFilter();
			String domainId = importUserForm.getDomainId();
			// Default target group is the localized Uzytkownicy_domenowi text, replaced below by
			// any non-empty group name from the form.
			String sDomainGroup = oMessage.getString("Uzytkownicy_domenowi");

			// A null result from getDomain is treated as no domain chosen.
			DomainTable domain = dbm.getDomain(domainId);
			if (domain != null) {
				if (importUserForm.getLdapUserGroupName() != null
						&& importUserForm.getLdapUserGroupName().compareTo("") != 0)
					sDomainGroup = importUserForm.getLdapUserGroupName();

				try {
					LDAPManager.addUsersFromLdap(domain.getDomainName(), sFormFilter, sDomainGroup);
				} catch (TooManyUsersException e) {
					// Only the license user limit is caught here. The log warning and the page
					// message both report the maximum from LicenseAccessor.
					log.warn("Użytkownicy nie zostali zaimportowani. Licencja systemu nie pozwala na liczbę użytkowników powyżej "
							+ LicenseAccessor.getInstance().getMaxUsers());
					request.setAttribute("messageType", "error");
					request.setAttribute("message",
							MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej")
									+ " " + LicenseAccessor.getInstance().getMaxUsers() + ".");
				}
			} else {
				request.setAttribute("messageType", "error");
				request.setAttribute("message", MessageHelper.getMessage("Musisz_wybrac_domene"));
			}

			// The user list is reloaded on both success and error paths. The page sizes are read
			// from this UsersAdminAction instance after GetUserListFromDB has run.
			UsersAdminAction userAdminAction = new UsersAdminAction();
			ArrayList alUserList = userAdminAction.GetUserListFromDB(request, sUserName);

			request.setAttribute("iMaxPageSize", userAdminAction.sMaxSize);
			request.setAttribute("iPageSize", userAdminAction.sPageSize);
			request.setAttribute("usersInfo", alUserList);
			request.setAttribute("auditSuccess", true);

			return mapping.findForward("showNewUsers");
		} else {
			// Without a session or username, the disconnect forward is returned.
			return mapping.findForward("disconnect");
		}

	}
}
