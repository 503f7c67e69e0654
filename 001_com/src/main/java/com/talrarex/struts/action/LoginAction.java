/*
 * Handles the login page request and decides where the user goes next. It first settles one
 * post-login target from the forwarded request attribute and the client parameter. A user already
 * logged in is redirected there at once. If the AUTO_LOGIN system parameter is on and the
 * manual-login path was not requested, the user is sent to the SSO login endpoint. If exactly one
 * authenticator is registered and its button is not a POST, the user is redirected to that
 * button's URL. Otherwise the method fills request attributes (deduplicated domains, buttons as
 * JSON, flags) and forwards to the "login" view.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.security.AuthenticationButton;
import com.valdador.pwfl.security.Authenticator;
import com.valdador.pwfl.security.AuthenticatorRegistry;
import com.valdador.pwfl.security.SSORedirectType;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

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
    private static final String DEFAULT_LOGIN_REDIRECT = "/ShowUserDefaultView.do";
    private static final String LOGIN_URL = "/Login.do";
    private static final String LOGIN_MANUAL_URL = "/LoginManual.do";
    private static final String LOGOUT_URL = "/Logout.do";

    /**
     * A redirect target that contains any of these paths, compared without case, counts as no
     * target, so a finished login never lands back on the login or logout pages.
     */
    private static final String[] excludedUrls = {LOGIN_URL, LOGIN_MANUAL_URL, LOGOUT_URL};
    /**
     * Shared by every call and used only to turn the button list into a JSON string for the page.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private AuthenticatorRegistry authenticatorRegistry;

    public LoginAction() {
        // The registry is looked up once, when the action is built, and then reused for each
        // request.
        this.authenticatorRegistry = SpringContext.getBean(AuthenticatorRegistry.class);
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        log.trace("******************** LoginAction ********************");

        // The attribute is set by whatever forwarded here and takes priority; the client-supplied
        // parameter is used only when the attribute is blank or excluded, and only if it passes
        // the local-URL check.
        String originalRedirectUrl = (String) request.getAttribute("redirectUrl");
        String originalRedirectUrlParam = request.getParameter("redirectUrl");
        String redirectUrl = getValidRedirectUrl(originalRedirectUrl, originalRedirectUrlParam);

        if (isAuthenticated(request)) {
            log.info(String.format("Użytkownik jest zalogowany. Następuje przekierowanie do strony: %s", redirectUrl));
            // Set before the redirect, so it is readable only by code that runs on this request.
            request.setAttribute("auditSuccess", true);
            return new ActionForward(redirectUrl, true);
        }

        log.info("Ustawiony adres przekierowania po zalogowaniu: " + redirectUrl);
        request.setAttribute("redirectUrl", redirectUrl);

        // sprawdz czy wlaczone bedzie automatyczne logowanie
        boolean autoLogin = SystemProperties.getBoolean(DefinedSystemParameter.AUTO_LOGIN);
        // Only the forwarded attribute is checked, not the parameter, and only the raw value
        // before it was cleaned; for example an attribute of "/loginmanual.do" gives true here.
        boolean isLoginManual = originalRedirectUrl != null &&
                originalRedirectUrl.toUpperCase().contains(LOGIN_MANUAL_URL.toUpperCase());

        if (autoLogin && !isLoginManual) {
            log.info("Użytkownk ma włączone logowanie automatyczne. Po przekierowaniu nastąpi próba zalogowania " +
                    "automatycznego.");
            // The target goes into a query parameter and encode() percent-escapes what is not
            // legal there; for example "/ShowUserDefaultView.do" becomes
            // "/sso/login.do?redirectUrl=/ShowUserDefaultView.do".
            UriComponents uri = UriComponentsBuilder.newInstance().
                    path("/sso/login.do")
                    .queryParam("redirectUrl", redirectUrl)
                    .build().encode();
            return new ActionForward(uri.toUriString(), true);
        }

        log.info("Użytkownk ma wyłączone logowanie automatyczne lub wywołano akcję \"LoginManual.do\". " +
                "Przeprowadzone zostanie logowanie manualne.");

        // The manual form still learns whether auto-login is enabled.
        request.setAttribute("showAutoLogin", autoLogin);

        // sprawdz czy wlaczone bedzie automatyczne przekierowanie na SSO (tylko gdy jest tylko 1 zarejestrowany autentykator)
        List<Authenticator> authenticators = authenticatorRegistry.getAllAuthenticators();
        if (authenticators.size() > 0) {
            // Kept in the session as well as the request, because a redirect to an authenticator
            // starts a new request and request attributes do not carry over.
            request.getSession().setAttribute("redirectUrl", redirectUrl);

            Optional<AuthenticationButton> button = getDefaultAuthenticationButton(authenticators, isLoginManual);
            // A redirect always makes the browser send a GET, so a POST button cannot be followed
            // this way and falls through to the form page, where it appears in the button list.
            if (button.isPresent() && button.get().getRedirectType() != SSORedirectType.POST) {
                return new ActionForward(button.get().getUrl(), true);
            }
        }

        DBManagement dbm = new DBManagement(request);

        ArrayList<DomainTable> alDomains = dbm.GetAllDomains();
        HashMap<String, String> hmDomain = new HashMap<String, String>();
        ArrayList<DomainTable> alNewDomain = new ArrayList<DomainTable>();

        // Both null and an empty list give "FALSE"; the flag is a string, not a boolean.
        if (alDomains != null && alDomains.size() != 0) {
            request.setAttribute("setDomain", "TRUE");
        } else {
            request.setAttribute("setDomain", "FALSE");
        }

        // sprawdzenie czy nie ma powtórzeń nazw domen
        if (alDomains != null) {
            // Domains are deduplicated by name and the first one wins; for example [A(id 1), B,
            // A(id 2)] gives [A(id 1), B].
            for (int i = 0; i < alDomains.size(); i++) {
                DomainTable domain = alDomains.get(i);

                if (!hmDomain.containsKey(domain.getDomainName())) {
                    alNewDomain.add(domain);
                    hmDomain.put(domain.getDomainName(), "true");
                }
            }
        }

        // An authenticator whose button definition throws yields null and is dropped here, so one
        // failing authenticator does not stop the page from loading.
        List<AuthenticationButton> authenticationButtons = authenticators.stream()
                .map(this::getAuthenticationButton)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        boolean hideLoginForm = SystemProperties.getBoolean(DefinedSystemParameter.HIDE_LOGIN_FORM);

        request.setAttribute("alDomains", alNewDomain);
        request.setAttribute("hideLoginForm", hideLoginForm);
        request.setAttribute("authenticationButtons", mapper.writeValueAsString(authenticationButtons));
        // The "message" parameter is copied through unchanged for the view to show.
        request.setAttribute("message", request.getParameter("message"));
        request.setAttribute("loginManual", isLoginManual);

        return mapping.findForward("login");
    }

    /**
     * getSession() creates a session when none exists; a null or empty "username" counts as not
     * logged in.
     */
    private boolean isAuthenticated(HttpServletRequest request) {
        HttpSession session = request.getSession();
        String username = (String) session.getAttribute("username");
        return !StringUtils.isEmpty(username);
    }

    /**
     * A blank or excluded attribute falls back to the parameter, but only when it is non-blank and
     * local, and otherwise to DEFAULT_LOGIN_REDIRECT. For example, attribute "/Logout.do" with
     * parameter "/Tasks.do" gives "/Tasks.do", while a non-excluded attribute is returned as is,
     * without the local check.
     */
    private String getValidRedirectUrl(String redirectUrl, String redirectUrlParam) {
        if (StringUtils.isBlank(redirectUrl)) {
            if (StringUtils.isNotBlank(redirectUrlParam) && isLocalRedirectUrl(redirectUrlParam)) {
                return redirectUrlParam;
            }
            return DEFAULT_LOGIN_REDIRECT;
        }

        for (String excluded : excludedUrls) {
            if (redirectUrl.toUpperCase().contains(excluded.toUpperCase())) {
                if (StringUtils.isNotBlank(redirectUrlParam) && isLocalRedirectUrl(redirectUrlParam)) {
                    return redirectUrlParam;
                }
                return DEFAULT_LOGIN_REDIRECT;
            }
        }

        return redirectUrl;
    }

    private boolean isLocalRedirectUrl(String url) {
        // Any control character, space or backslash rejects the URL outright.
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) <= ' ' || url.charAt(i) == '\\') {
                return false;
            }
        }
        // A leading "//" is a scheme-relative address that points to another host.
        if (url.startsWith("//")) {
            return false;
        }
        int colon = url.indexOf(':');
        if (colon < 0) {
            return true;
        }
        int separator = StringUtils.indexOfAny(url, "/?#");
        return separator >= 0 && separator < colon;
    }

    private Optional<AuthenticationButton> getDefaultAuthenticationButton(List<Authenticator> authenticators, boolean isLoginManual) {
        // A default button is offered only outside manual login and only when exactly one
        // authenticator exists; a failure to build it is logged and treated as none.
        if (!isLoginManual && authenticators.size() == 1) {
            try {
                return Optional.of(authenticators.get(0).authenticationButtonDefinition());
            } catch (Exception e) {
                log.error("Could not get authentication button from " + authenticators.get(0).getName());
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    /**
     * Returns null on failure so the stream in execute can filter it out.
     */
    private AuthenticationButton getAuthenticationButton(Authenticator authenticator) {
        try {
            return authenticator.authenticationButtonDefinition();
        } catch (Exception e) {
            log.error("Could not get authentication button from " + authenticator.getName());
            return null;
        }
    }

}
