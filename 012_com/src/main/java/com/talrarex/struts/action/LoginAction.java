/*
 * Decides where a login request goes. A signed-in user is redirected straight to the target,
 * auto-login sends the browser to the SSO login path, and otherwise the manual login page is
 * shown. getValidRedirectUrl picks the target: it prefers the "redirectUrl" request attribute. It
 * falls back to the same-named parameter only when isLocalPath accepts it, and otherwise uses the
 * default view.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DomainTable;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class LoginAction extends Action {

	private static final Logger log = Logger.getLogger(LoginAction.class);

	private static final String LOGIN_URL = "/Login.do";
	private static final String LOGIN_MANUAL_URL = "/LoginManual.do";
	private static final String LOGOUT_URL = "/Logout.do";
	private static final String DEFAULT_LOGIN_REDIRECT = "/ShowUserDefaultView.do";
	/**
	 * Matched as case-insensitive substrings of the requested target; a match replaces the target
	 * with the parameter or the default view.
	 */
	private static final String[] excludedUrls = { LOGIN_URL, LOGIN_MANUAL_URL, LOGOUT_URL };

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.trace("******************** LoginAction ********************");

		// Pobranie z żądania, sparszowanego z login.do, parametru "redirectUrl",
		// zawierającego oryginalny URL żądanej strony
		String originalRedirectUrl = (String) request.getAttribute("redirectUrl");
		String originalRedirectUrlParam = request.getParameter("redirectUrl");
		String redirectUrl = getValidRedirectUrl(originalRedirectUrl, originalRedirectUrlParam);

		// Sprawdzenie czy użytkownik jest już zalogowany. Jeśli tak, jest od
		// razu przekierowywany na oryginalny URL.
		if (isAuthenticated(request)) {
			log.info(String.format("Użytkownik jest zalogowany. Następuje przekierowanie do strony: %s", redirectUrl));
			request.setAttribute("auditSuccess", true);
			// true makes Struts send a client redirect rather than a server-side forward.
			return new ActionForward(redirectUrl, true);
		}

		log.debug("Ustawiony adres przekierowania po zalogowaniu: " + redirectUrl);
		request.setAttribute("redirectUrl", redirectUrl);

		boolean autoLogin = SystemProperties.getBoolean(DefinedSystemParameter.AUTO_LOGIN);
		// Manual login is detected only from the request attribute, case-insensitively; the
		// "redirectUrl" parameter is not checked here.
		boolean isLoginManual = originalRedirectUrl != null && originalRedirectUrl.toUpperCase().contains(LOGIN_MANUAL_URL.toUpperCase());

		if (autoLogin && !isLoginManual) {
			log.info("Użytkownk ma włączone logowanie automatyczne. Po przekierowaniu nastąpi próba zalogowania automatycznego.");
			// The target travels as an encoded query parameter of /sso/login.do, for example
			// redirectUrl=/ShowUserDefaultView.do.
			UriComponents uri = UriComponentsBuilder.newInstance().path("/sso/login.do").queryParam("redirectUrl", redirectUrl).build().encode();
			return new ActionForward(uri.toUriString(), true);
		}

		log.info("Użytkownk ma wyłączone logowanie automatyczne lub wywołano akcję \"LoginManual.do\". Przeprowadzone zostanie logowanie manualne.");
		request.setAttribute("showAutoLogin", autoLogin);

		ArrayList<DomainTable> alDomains = new ArrayList<DomainTable>();
		HashMap<String,String> hmDomain = new HashMap<String,String>();
		ArrayList<DomainTable> alNewDomain = new ArrayList<DomainTable>();

		// "setDomain" is "TRUE" only when the domain list has entries.
		if(alDomains != null && alDomains.size() != 0) request.setAttribute("setDomain", "TRUE");
		else request.setAttribute("setDomain", "FALSE");

		// Keeps the first domain of each name and drops later ones with the same name, preserving
		// order.
		for(int i = 0;i<alDomains.size();i++){
			DomainTable domain = (DomainTable) alDomains.get(i);
			if(!hmDomain.containsKey(domain.getDomainName())){
				alNewDomain.add(domain);
				hmDomain.put(domain.getDomainName(), "true");
			}
		}

		request.setAttribute("alDomains", alNewDomain);
		request.setAttribute("message", request.getParameter("message"));

		return mapping.findForward("login");
	}

	private boolean isAuthenticated(HttpServletRequest request) {
		// getSession() without false creates a session if none exists; any non-empty username
		// counts as signed in.
		HttpSession session = request.getSession();
		String username = (String) session.getAttribute("username");
		return !StringUtils.isEmpty(username);
	}

	/**
	 * Example: attribute "/app/Logout.do" contains an excluded URL, so a local parameter
	 * "/Docs.do" is returned, while a blank or non-local one gives "/ShowUserDefaultView.do". A
	 * non-blank attribute matching no excluded URL is returned as is, without isLocalPath.
	 */
	private String getValidRedirectUrl(String redirectUrl, String redirectUrlParam) {
		if (StringUtils.isBlank(redirectUrl)) {
			if (StringUtils.isNotBlank(redirectUrlParam) && isLocalPath(redirectUrlParam)) {
				return redirectUrlParam;
			} else {
				return DEFAULT_LOGIN_REDIRECT;
			}
		}
		for (String excluded : excludedUrls) {
			if (redirectUrl.toUpperCase().contains(excluded.toUpperCase())) {
				if (StringUtils.isNotBlank(redirectUrlParam) && isLocalPath(redirectUrlParam)) {
					return redirectUrlParam;
				} else {
					return DEFAULT_LOGIN_REDIRECT;
				}
			}
		}
		return redirectUrl;
	}

	private boolean isLocalPath(String url) {
		// Requires exactly one leading "/"; values starting with "//" or "/\" are rejected because
		// they can be read as a host rather than a path. A control character anywhere also rejects
		// the value.
		if (!url.startsWith("/") || url.startsWith("//") || url.startsWith("/\\")) {
			return false;
		}
		for (int i = 0; i < url.length(); i++) {
			if (Character.isISOControl(url.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
