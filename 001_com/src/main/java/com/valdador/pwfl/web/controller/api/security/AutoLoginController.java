/*
 * Handles a token-based automatic login by handing the request to the authenticator registered
 * under a fixed id, then passing its result to the servlet-level user authorization. The token and
 * config id travel to the authenticator as request attributes. Every outcome ends with a
 * server-side forward to the login page, with an error message set and the session invalidated on
 * failure. A missing authenticator, a thrown exception or an unsuccessful authorization all answer
 * 401; only full success answers 200.
 */
package com.valdador.pwfl.web.controller.api.security;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.servlet.authorization.UserAuthorizationResponse;
import com.talrarex.servlet.authorization.UserAuthorizationServlet;
import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.security.AuthenticationResult;
import com.valdador.pwfl.security.Authenticator;
import com.valdador.pwfl.security.AuthenticatorRegistry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Slf4j
@Controller
public class AutoLoginController {

    /**
     * Registry key of the authenticator that handles this flow; a lookup that returns null ends
     * the request as a failure.
     */
    private final String AUTHENTICATOR_ID = "autologin";
    private final String FAILED_LOGIN_REDIRECT_PATH = "/LoginManual.do";
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Autowired
    private AuthenticatorRegistry authenticatorRegistry;

    @Autowired
    private MessageHelperBean messageHelperBean;

    @RequestMapping(value = "autoLogin", method = RequestMethod.GET)
    public ResponseEntity<Void> autoLogin(
            @RequestParam String token,
            @RequestParam String configId,
            HttpServletRequest request,
            HttpServletResponse response) {

        // A null result means no such authenticator is configured; the client is forwarded with an
        // error and gets 401.
        Authenticator autoLoginAuthenticator = authenticatorRegistry.getAuthenticator(AUTHENTICATOR_ID);
        if (autoLoginAuthenticator == null) {
            log.warn("Auto login authenticator not found in registry");
            redirect(response, request, false);
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // The authenticator receives only the request, so the query parameters are copied into
        // request attributes under the names it reads.
        request.setAttribute("token", token);
        request.setAttribute("configId", configId);

        UserAuthorizationResponse authorizationResponse;

        try {
            // The authenticator name is stamped on the result as the AUTOLOGIN login type before
            // authorization, so the servlet sees this as an auto login.
            AuthenticationResult authenticationResult = autoLoginAuthenticator.authenticate(request);
            authenticationResult.setAuthenticator(LoginType.AUTOLOGIN.toString());
            authorizationResponse = UserAuthorizationServlet.authorizeUser(request, response, authenticationResult);
        } catch (Exception e) {
            // Any exception from authentication or authorization, including a null result from
            // either call, is logged and treated as a failed login.
            log.warn("Auto login authentication failed", e);
            redirect(response, request, false);
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // Authorization can also fail without throwing, reported through the response's success
        // flag.
        if (!authorizationResponse.getSuccess()) {
            log.warn("Auto login authorization failed");
            redirect(response, request, false);
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        redirect(response, request, true);
        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * Sets the redirect URL as a request attribute and forwards to /Login.do. On failure it first
     * stores an error payload and invalidates the session. Exceptions from forwarding or
     * serializing are only logged, so the caller still returns its status code.
     */
    private void redirect(HttpServletResponse response,
                          HttpServletRequest request,
                          boolean success) {

        try {
            String redirectUrl = FAILED_LOGIN_REDIRECT_PATH;

            if (!success) {
                redirectUrl = FAILED_LOGIN_REDIRECT_PATH;
                invalidateSessionAndShowErrorMessage(request);
            }

            request.setAttribute("redirectUrl", redirectUrl);
            // This is a server-side forward, not an HTTP redirect, so the login page gets these
            // request attributes in the same request.
            request.getRequestDispatcher("/Login.do").forward(request, response);

        } catch (Exception e) {
            log.warn("Could not redirect after auto login", e);
        }
    }

    /**
     * Builds a failed authorization response with a localized message and serializes it to JSON
     * for the login page to read from the "externalAuthorizationResult" attribute. Serialization
     * happens before the session is invalidated, and a serialization error skips the invalidation.
     */
    private void invalidateSessionAndShowErrorMessage(HttpServletRequest request) throws JsonProcessingException {
        UserAuthorizationResponse failedAuthorization = UserAuthorizationResponse.builder()
                .success(false)
                .msg(messageHelperBean.getMessage("Autologowanie_nieudane"))
                .build();
        request.setAttribute("externalAuthorizationResult", objectMapper.writeValueAsString(failedAuthorization));
        // getSession(false) avoids creating a session only to invalidate it.
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
    }
}
