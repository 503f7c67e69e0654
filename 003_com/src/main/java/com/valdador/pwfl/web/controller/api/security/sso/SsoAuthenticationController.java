/*
 * Runs single sign-on for a POST to /authentication/sso/login. The "provider" request parameter
 * picks an Authenticator from the registry, and that authenticator checks the request. If it
 * succeeds, UserAuthorizationServlet authorizes the user and the browser is redirected to the URL
 * saved in the session. If authentication or authorization fails, the authorization result is
 * written as JSON into a request attribute and the request is forwarded to the login page. Failed
 * authentication also stores an audit entry on the request first.
 */
package com.valdador.pwfl.web.controller.api.security.sso;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.servlet.authorization.UserAuthorizationResponse;
import com.talrarex.servlet.authorization.UserAuthorizationServlet;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.security.AuthenticationResult;
import com.valdador.pwfl.security.Authenticator;
import com.valdador.pwfl.security.AuthenticatorRegistry;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/authentication/sso")
public class SsoAuthenticationController {
    private static final Logger log = LoggerFactory.getLogger(SsoAuthenticationController.class);
    /**
     * Shared static mapper, used only to turn the authorization result into JSON for the login
     * page.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private AuthenticatorRegistry authenticatorRegistry;

    @RequestMapping(value = "login", method = RequestMethod.POST)
    @ResponseBody
    public void login(HttpServletRequest request, HttpServletResponse response,
                      HttpSession session) throws ServletException, IOException {
        // The saved redirect target must be read before the session is invalidated, because
        // invalidating discards its attributes.
        String redirectUrl = (String) session.getAttribute("redirectUrl");
        session.invalidate();

        UserAuthorizationResponse authorizationResult;
        AuthenticationResult authenticationResult = getAuthenticationResult(request);
        try {
            if (!authenticationResult.isSuccess()) {
                createAudit(request, authenticationResult);
                // Throwing here jumps to the catch block below, so failed authentication and
                // unexpected errors build the same failure response.
                throw new AuthenticationException();
            }

            // If authorization returns success false without throwing, control falls through and
            // this servlet-built result is the one serialized below.
            authorizationResult = UserAuthorizationServlet.authorizeUser(request, response, authenticationResult);
            if (authorizationResult.getSuccess()) {
                // A blank target falls back to the default view, with the context path in front;
                // for example, context "/app" gives "/app/ShowDefaultView.do".
                if (StringUtils.isBlank(redirectUrl)) {
                    redirectUrl = "/ShowDefaultView.do";
                }
                response.sendRedirect(request.getContextPath() + redirectUrl);
                return;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // The authenticator's own failure message wins; for example, a blank provider yields
            // the providerNotSpecfied message, and only a blank message falls back to the generic
            // failure text naming the provider.
            String failureMessage = StringUtils.isNotBlank(authenticationResult.getFailureMessage()) ? authenticationResult.getFailureMessage()
                    : MessageHelper.getMessage("authentication.sso.failure", new Object[]{request.getParameter("provider")});
            authorizationResult = UserAuthorizationResponse.builder()
                    .success(false)
                    .license(true)
                    .msg(failureMessage)
                    .build();
        }

        // The login page receives the JSON result, plus /LoginManual.do as the place to go next.
        request.setAttribute("externalAuthorizationResult", mapper.writeValueAsString(authorizationResult));
        request.setAttribute("redirectUrl", "/LoginManual.do");
        request.getRequestDispatcher("/Login.do").forward(request, response);
    }

    /**
     * Returns a failed result instead of throwing when the provider is blank or unregistered, or
     * when authentication throws anything, including a NullPointerException at the next step if
     * authenticate returns null.
     */
    private AuthenticationResult getAuthenticationResult(HttpServletRequest request) {
        String provider = request.getParameter("provider");

        try {
            if (StringUtils.isBlank(provider)) {
                log.error("Provider has not been specified in request.");
                return new AuthenticationResult(provider, false, null, MessageHelper.getMessage("authentication.sso.providerNotSpecfied", new Object[]{provider}));
            }
            Authenticator authenticator = authenticatorRegistry.getAuthenticator(provider);
            if (authenticator == null) {
                log.error("Provider {} has not been registered.", provider);
                return new AuthenticationResult(provider, false, null, MessageHelper.getMessage("authentication.sso.providerNotRegistered", new Object[]{provider}));
            }

            AuthenticationResult authenticationResult = authenticator.authenticate(request);
            // Overwrites the authenticator field with the requested provider name, which
            // createAudit later records as domainId.
            authenticationResult.setAuthenticator(provider);

            return authenticationResult;
        } catch (Throwable e) {
            log.error("Could not authenticate with {}.", provider);
            log.error(e.getMessage(), e);
            return new AuthenticationResult(provider, false, null, MessageHelper.getMessage("authentication.sso.failure", new Object[]{provider}));
        }
    }

    private void createAudit(HttpServletRequest request, AuthenticationResult result) {
        Map<String, Object> params = new LinkedHashMap<>();
        String userName = result.getUserName();
        // Null usernames become empty strings in the params map, while the builder below still
        // gets the raw value.
        params.put("username", userName == null ? StringUtils.EMPTY : userName);
        params.put("domainId", result.getAuthenticator());
        params.putAll(UserAuthorizationServlet.resolveUserAgentAuditParam(request));

        request.setAttribute("audit", ManualAuditBuilder.getInstance()
                .username(userName)
                .type(AuditTypes.AUDIT_AUTO_LOG_IN)
                .success(result.isSuccess())
                .params(params)
                .build());
    }
}
