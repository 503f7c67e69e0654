/*
 * Handles single sign-on login and logout callbacks for a provider named by the request's
 * "provider" parameter. Both endpoints resolve that provider through the authenticator registry.
 * Login authenticates, then authorizes, then redirects: to the stored URL on success, or to a
 * configured failure target, or back to the login page with a JSON-encoded failure result. Logout
 * handles either an incoming logout response or a logout request, invalidating the matching
 * session before answering the provider.
 */
package com.valdador.pwfl.web.controller.api.security.sso;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.talrarex.servlet.authorization.UserAuthorizationResponse;
import com.talrarex.servlet.authorization.UserAuthorizationServlet;
import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.security.AuthenticationResult;
import com.valdador.pwfl.security.Authenticator;
import com.valdador.pwfl.security.AuthenticatorRegistry;
import com.valdador.pwfl.security.CustomRedirectInfo;
import com.valdador.pwfl.security.RedirectEvent;
import com.valdador.pwfl.security.SSOLogoutStatusCode;
import com.valdador.pwfl.web.SessionManagerBean;
import com.valdador.pwfl.web.support.UserAgentUtils;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.naming.AuthenticationException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Controller
@RequestMapping("/authentication/sso")
public class SsoAuthenticationController {

    /**
     * Shared by all requests; used only to serialize the authorization result into a request
     * attribute on the failure path.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Session attribute set to true after a valid SSO logout response, before the forward to
     * /Logout.do.
     */
    public static String LOGOUT_BY_SSO_SESSION_KEY = "logoutBySSO";

    @Autowired
    private AuthenticatorRegistry authenticatorRegistry;
    @Autowired
    private SessionManagerBean sessionManager;

    @RequestMapping("login")
    @ResponseBody
    public void login(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws ServletException, IOException {
        // Taken before authentication so the failure audit records the whole attempt's duration.
        Date started = new Date();
        // Read before authentication runs; a blank value later falls back to the default view.
        String redirectUrl = (String) session.getAttribute("redirectUrl");
        AuthenticationResult authenticationResult;

        String provider = request.getParameter("provider");
        Authenticator authenticator = getAuthenticator(request, provider);


        // A missing or unresolvable provider becomes a failed result rather than an early return,
        // so it reaches the same audit and failure handling as a rejected login.
        if (authenticator == null) {
            log.error("Provider {} has not been registered.", provider);
            authenticationResult = new AuthenticationResult(
                    provider, false, null,
                    MessageHelper.getMessage("authentication.sso.providerNotRegistered"));
        } else {
            authenticationResult = getAuthenticationResult(request, authenticator, provider);
        }

        UserAuthorizationResponse authorizationResult;
        try {
            // Authentication failures are turned into an exception so the single catch below
            // builds the failure response; only this path writes an audit entry.
            if (!authenticationResult.isSuccess()) {
                createAudit(request, authenticationResult, started);
                throw new AuthenticationException();
            }
            authorizationResult = UserAuthorizationServlet.authorizeUser(request, response, authenticationResult);
            // When authorization does not succeed no exception is thrown, and the servlet's own
            // response is kept for the failure handling below.
            if (authorizationResult.getSuccess()) {
                // The authenticator cannot be null here, because a null authenticator always
                // yields an unsuccessful result that throws above.
                authenticator.afterSuccessLogIn(request);
                if (StringUtils.isBlank(redirectUrl)) {
                    redirectUrl = "/ShowDefaultView.do";
                }
                // For example, with context path "/app" and no stored URL, the redirect goes to
                // "/app/ShowDefaultView.do".
                response.sendRedirect(request.getContextPath() + redirectUrl);
                return;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Prefers the authenticator's own failure message and otherwise uses the generic
            // message, filled in with the provider parameter.
            String failureMessage = StringUtils.isNotBlank(authenticationResult.getFailureMessage()) ?
                authenticationResult.getFailureMessage() : MessageHelper.getMessage("authentication.sso.failure", request.getParameter("provider"));
            authorizationResult = UserAuthorizationResponse.builder()
                    .success(false)
                    .license(true)
                    .msg(failureMessage)
                    .build();
        }

        // Looks the authenticator up again; a redirect configured for AUTHENTICATION_FAILED
        // replaces the default forward to the login page.
        CustomRedirectInfo customFailedAuthRedirect = getCustomAuthenticationFailedRedirect(request, provider);
        if (customFailedAuthRedirect != null) {
            log.info("Custom failed authentication redirects configured");
            String redirect;
            switch (customFailedAuthRedirect.getRedirectType()) {
                case REDIRECT_TO_URL:
                    redirect = customFailedAuthRedirect.getValue();
                    // Adds a leading slash when missing, so "error" and "/error" both become
                    // "/app/error" under context "/app".
                    String url = request.getContextPath() + (redirect.startsWith("/") ? redirect : ("/" + redirect));
                    log.info("Redirect to url: " + url);
                    response.sendRedirect(url);
                    return;
                case REDIRECT_TO_PAGE_WITH_HTML:
                    // The configured HTML goes into the session under "htmlFragment" before the
                    // redirect to /CustomPage.do.
                    request.getSession().setAttribute("htmlFragment", customFailedAuthRedirect.getValue());
                    log.info("Redirect to custom page");
                    response.sendRedirect(request.getContextPath() + "/CustomPage.do");
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }

        // Default failure path: the response as JSON plus a redirect target of /LoginManual.do are
        // passed to the login page, with automatic login turned off.
        request.setAttribute("externalAuthorizationResult", mapper.writeValueAsString(authorizationResult));
        request.setAttribute("redirectUrl", "/LoginManual.do");
        request.getRequestDispatcher("/Login.do?autoLogin=false").forward(request, response);
    }

    @RequestMapping("logout")
    @ResponseBody
    public void logout(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws Exception {
        // An empty username means the session holding this request is no longer logged in.
        String username = (String) session.getAttribute("username");
        String provider = request.getParameter("provider");
        Authenticator authenticator = getAuthenticator(request, provider);

        if (authenticator == null) {
            log.error("Provider {} has not been registered.", provider);
            throw new AuthenticationException();
        }

        // If the provider does not allow external logout, the method returns without writing a
        // response.
        if (authenticator.allowExternalLogout()) {
            // A logout response is checked before a logout request; an invalid one ends with an
            // exception instead of falling through.
            String logoutResponse = authenticator.getLogoutResponse(request);
            if (StringUtils.isNotBlank(logoutResponse)) {
                boolean valid = authenticator.validLogoutResponse(request, response, logoutResponse);

                if (valid) {
                    request.getSession().setAttribute(LOGOUT_BY_SSO_SESSION_KEY, true);
                    request.getRequestDispatcher("/Logout.do").forward(request, response);
                    return;
                } else {
                    throw new Exception("Logout response invalid");
                }
            }

            String logoutRequest = authenticator.getLogoutRequest(request);
            if (StringUtils.isNotBlank(logoutRequest)) {
                boolean requestValid = authenticator.validLogoutRequest(request, response, logoutRequest, username);
                if (requestValid) {
                    // Without a logged-in session, the name ID from the request is turned into a
                    // principal and run through beforeSystemLogin as an SSO login. The session
                    // manager then invalidates by that principal's username.
                    if (StringUtils.isEmpty(username)) { //session inactive/logged out
                        String ssoNameID = authenticator.getNameIdFromLogoutRequest(logoutRequest);
                        WorkflowPrincipal principal = new WorkflowPrincipal(ssoNameID, "");
                        AuthenticationInterceptor.getInterceptor().beforeSystemLogin(principal, LoginType.SSO);
                        sessionManager.invalidateSession(principal.getUsername(), true);
                    } else { //session active
                        session.invalidate();
                    }
                    // Sent in both branches once the request is valid, always with the SUCCESS
                    // status.
                    authenticator.sendLogoutResponse(request, response, logoutRequest, SSOLogoutStatusCode.SUCCESS);
                } else {
                    throw new Exception("Logout request invalid");
                }

                return;
            }

            // Reached when external logout is allowed but the request carries neither a logout
            // response nor a logout request.
            throw new Exception("Logout request or response not found");

        }
    }

    private AuthenticationResult getAuthenticationResult(HttpServletRequest request, Authenticator authenticator, String provider) {
        AuthenticationResult authenticationResult = authenticator.authenticate(request);
        // Stores the provider name on the result; createAudit later records it as "domainId".
        authenticationResult.setAuthenticator(provider);
        return authenticationResult;
    }

    /**
     * Returns null both for a blank provider and for any Throwable from the registry, so callers
     * treat every lookup failure as "not registered".
     */
    private Authenticator getAuthenticator(HttpServletRequest request, String provider) {
        try {
            if (StringUtils.isBlank(provider)) {
                log.error("Provider has not been specified in request.");
                return null;
            }

            return authenticatorRegistry.getAuthenticator(provider);
        } catch (Throwable e) {
            log.error("Could not authenticate with {}.", provider);
            log.error(e.getMessage(), e);
        }
        return null;
    }

    private CustomRedirectInfo getCustomAuthenticationFailedRedirect(HttpServletRequest request, String provider) {
        // Yields null when the provider cannot be resolved or has no redirect for
        // AUTHENTICATION_FAILED.
        return Optional.ofNullable(getAuthenticator(request, provider))
                .map(authenticator -> authenticator.getRedirections().get(RedirectEvent.AUTHENTICATION_FAILED))
                .orElse(null);
    }

    private void createAudit(HttpServletRequest request, AuthenticationResult authenticationResult, Date started) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // A null username is audited as an empty string.
        String userName = authenticationResult.getUserName() == null ? "" : authenticationResult.getUserName();
        params.put("username", userName);
        params.put("domainId", authenticationResult.getAuthenticator());
        params.putAll(UserAgentUtils.resolveUserAgentAuditParams(request));

        // Logged as an automatic log-in audit from the start time to now, using the remote address
        // or UNKNOWN when that address is empty.
        ManualAuditBuilder.getInstance().type(AuditTypes.AUDIT_AUTO_LOG_IN)
                .started(started)
                .stopped(new Date())
                .success(authenticationResult.isSuccess())
                .params(params)
                .ipAddress(StringUtils.defaultIfEmpty(request.getRemoteAddr(), ManualAuditBuilder.UNKNOWN))
                .build().log();
    }

}
