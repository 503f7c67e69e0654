/*
 * Signs in a user whom the servlet container has already identified, answering with a small JSON
 * body instead of a forward. It first asks the license checker for a validation message and then
 * whether another session is allowed. Only if both pass (or the user is "admin") does it map the
 * principal's realm to a stored domain. It then runs that domain's authenticator and registers the
 * result in the HTTP session. Every exit writes the reply directly and returns null, so Struts
 * performs no forward.
 */
package com.talrarex.servlet.extension;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.i18n.I18N;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AbstractAuthenticator;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.AuthenticatorFactory;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.security.AuthenticationResult;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.log4j.Log4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@Log4j
public class AutoLogin extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.trace("****************************** AutoLogin.doPost ******************************");
        I18N oMessage = new I18N(request);
        String username = request.getRemoteUser();

        String validationMsg = LicenseVerificator.validateOnLogin();
        boolean validation = StringUtils.isEmpty(validationMsg);

        // An empty validation message means the license is fine; a non-empty one still lets a
        // remote user named exactly "admin" through, and that case is answered later with
        // license:false plus the message.
        if (validation || ((!validation) && (username.equals("admin")))) {
            if (LicenseVerificator.isNextSessionAllowed()) {
                Principal p = request.getUserPrincipal();
                log.info("Uzytkownik " + username + " rozpoznany poprzez protokol SPNEGO");

                String[] splitterPrincipalName = p.getName().split("@");
                int pos = 0;
                if ((pos = splitterPrincipalName[1].indexOf(".")) != -1) {
                    splitterPrincipalName[1] = splitterPrincipalName[1].substring(0, pos);
                }
                DBManagement dbm = new DBManagement();
                // The realm is matched against the domain name first and against the SPNEGO name
                // only as a fallback; if neither matches, the request ends with 401 and nothing is
                // written to the session.
                DomainTable domainTable = dbm.getDomainByName(splitterPrincipalName[1]);

                if (domainTable == null) {
                    domainTable = dbm.getDomainBySpnego(splitterPrincipalName[1]);
                }
                if (domainTable == null) {
                    log.info("Uwierzytelnie SSO NIE powiodło się.");
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return null;
                }

                // The password is empty because the user was already identified by the container;
                // the domain id is passed as a string.
                WorkflowPrincipal principal = new WorkflowPrincipal(username, "", domainTable.getId().toString(), domainTable.getDomainName());
                // The result is pre-marked as successful for this user, so the authenticator
                // starts from an external success rather than a password check.
                AuthenticationResult authenticationResult = new AuthenticationResult(true, username);
                Authenticator authenticator = AuthenticatorFactory.getAuthenticator(
                        principal,
                        request.getSession(),
                        authenticationResult);

                AbstractAuthenticator.InternalAuthenticationResult internalAuthResult = authenticator.authenticate();
                if (internalAuthResult.authenticated()) {
                    // The user is registered in the session only after authenticate() reports
                    // success; otherwise the request ends with 401.
                    internalAuthResult.registrateInSession();
                } else {
                    log.info("Uwierzytelnie SSO NIE powiodło się.");
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return null;
                }

                if (!validation && username.equals("admin")) {
                    response.getWriter().write("{success:true, license:false, msg: " + "\"" + validationMsg + "\" }");
                } else {
                    response.getWriter().write("{success:true}");
                }
                log.info("Uwierzytelnie SSO powiodło się.");
                // The auditSuccess attribute is set only on this successful path.
                request.setAttribute("auditSuccess", true);
            } else {
                // The session-limit reply joins two localized sentences, each followed by ". ".
                String msg = oMessage.getString("Limit_aktualnie_zalogowanych_uzytkownikow_zostal_osiagniety") + ". " +
                        oMessage.getString("Sprobuj_za_chwile") + ".";
                response.getWriter().write("{success:false, license:false, msg: " + "\"" + msg + "\" }");
                log.warn("Limit zalogowanych użytkowników wykorzystany.");
            }
        } else {
            String msg = oMessage.getString("Wystapil_problem_z_licencja_systemu") + ". " +
                    oMessage.getString("Skontaktuj_sie_z_administratorem_systemu") + ".";
            response.getWriter().write("{success:false, license:false, msg: " + "\"" + msg + "\" }");
            log.warn(validationMsg);
        }
        // A null forward tells Struts the response has already been written.
        return null;
    }
}
