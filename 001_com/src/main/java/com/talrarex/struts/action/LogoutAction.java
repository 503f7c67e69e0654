/*
 * Ends the user's session and picks where the browser goes next. With no session, it only
 * redirects to the welcome page with autoLogin=false. For an SSO login whose authenticator is
 * registered, it may first send a logout request to the provider; if that request succeeds, the
 * session is dropped and no redirect is built here. Otherwise the session is invalidated locally,
 * and the provider's manual-logout redirect, when present, decides the target, with the welcome
 * redirect as the fallback.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.security.Authenticator;
import com.valdador.pwfl.security.AuthenticatorRegistry;
import com.valdador.pwfl.security.CustomRedirectInfo;
import com.valdador.pwfl.security.RedirectEvent;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.controller.api.security.sso.SsoAuthenticationController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Klasa akcji '/Logout'.<br />
 * Wylogowuje użytkownika i usuwa wszystkie obiekty z sesji.<br />
 * 
 */
@Slf4j
public class LogoutAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String username = null;
		HttpSession session = request.getSession(false);
		if (session == null) {
			// The true flag makes Struts send a browser redirect rather than a server forward.
			String forwardPath = mapping.findForward("welcome").getPath() + "?autoLogin=false";
			return new ActionForward(forwardPath, true);

		}
		username = (String) session.getAttribute("username");
		log.info("Wylogowywanie uzytkownika: {}", username);

		String ssoProvider = (String) session.getAttribute("ssoProvider");
		Boolean logoutBySSO = (Boolean) session.getAttribute(SsoAuthenticationController.LOGOUT_BY_SSO_SESSION_KEY);
		CustomRedirectInfo customRedirectInfo = null;
		Authenticator ssoAuthenticator = null;
		boolean isSSO = StringUtils.isNotBlank(ssoProvider);
		// One provider value, compared exactly, is treated as a local login, so no external logout
		// is attempted for it.
		isSSO = isSSO && !ssoProvider.equals("plusworkflow");
		boolean sendExternalLogout = false;
		if (isSSO) {
			AuthenticatorRegistry authenticatorRegistry = SpringContext.getBean(AuthenticatorRegistry.class);
			ssoAuthenticator = authenticatorRegistry.getAuthenticator(ssoProvider);
			if (ssoAuthenticator != null) {
				customRedirectInfo = ssoAuthenticator.getRedirections().get(RedirectEvent.MANUAL_LOGOUT);
				// When the session flag is already true, the provider started this logout, so no
				// request is sent back. The custom redirect found above is still used.
				if (logoutBySSO == null || !logoutBySSO) {
					sendExternalLogout = true;
				}
			}
		}

		try {
			// If sendLogoutRequest returns false, control falls through to the local logout below.
			if (sendExternalLogout && ssoAuthenticator.sendLogoutRequest(request, response, username)) {
				session.setAttribute("isManualLogout", true);
				session.invalidate();
				log.info("Wylogowywanie u\u017cytkownika {} przebieglo poprawnie", username);
				request.setAttribute("auditSuccess", true);
				return mapping.findForward("");
			}			
		} catch (Exception e) {
			// auditSuccess is recorded as false before the exception is wrapped and rethrown.
			request.setAttribute("auditSuccess", false);
			throw new Exception("Send SSO logout request failed", e);
		}

		session.setAttribute("isManualLogout", true);
		session.invalidate();
		log.info("Wylogowywanie u\u017cytkownika {} przebieglo poprawnie", username);
		request.setAttribute("auditSuccess", true);

		if (customRedirectInfo != null) {
			switch (customRedirectInfo.getRedirectType()) {
				case REDIRECT_TO_PAGE_WITH_HTML:
					// The old session was invalidated above, so getSession() here creates a new
					// one to carry the HTML fragment to CustomPage.do.
					request.getSession().setAttribute("htmlFragment", customRedirectInfo.getValue());
					response.sendRedirect(request.getContextPath() + "/CustomPage.do");
				break;
				case REDIRECT_TO_URL:
					String redirect = customRedirectInfo.getValue();
					// Example: a value of "home" redirects to contextPath + "/home", while "/home"
					// is appended as is.
					response.sendRedirect(request.getContextPath() + (redirect.startsWith("/") ? redirect : "/" + redirect));
				break;
				default:
					// Any other redirect type is rejected with an exception.
					throw new IllegalArgumentException();
			}
			// The response has already been redirected at this point.
			return mapping.findForward("");
		}

		String forwardPath = mapping.findForward("welcome").getPath() + "?autoLogin=false";
		return new ActionForward(forwardPath, true);
	}
}
