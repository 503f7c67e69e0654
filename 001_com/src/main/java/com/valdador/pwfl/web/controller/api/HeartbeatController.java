/*
 * Tracks client activity in the HTTP session and ends sessions that have been idle for too long.
 * ACTIVE heartbeats store the current time in a session attribute, and IDLE heartbeats compare the
 * time elapsed since that stamp with the session's maximum inactive interval. When the limit is
 * reached, the session is invalidated and 401 is returned, with a location header if the user's
 * SSO authenticator defines an automatic-logout URL. Other completed calls answer 204.
 */
package com.valdador.pwfl.web.controller.api;

import com.valdador.pwfl.security.Authenticator;
import com.valdador.pwfl.security.AuthenticatorRegistry;
import com.valdador.pwfl.security.CustomRedirectInfo;
import com.valdador.pwfl.security.RedirectEvent;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.util.SessionUtils;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(produces = {"application/json"})
public class HeartbeatController {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    public HeartbeatController() {
    }

    @RequestMapping(
            value = {"/heartbeat"},
            method = {RequestMethod.GET}
    )
    @ResponseBody
    public ResponseEntity<Void> heartbeat(@RequestParam HeartbeatController.Status status, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (status == Status.IDLE) {
            // The stamp is written only by ACTIVE heartbeats; it is null until the first one
            // arrives, and in that case IDLE never expires the session.
            Long last = (Long)session.getAttribute("com.valdador.pwfl.web.controller.api.HeartbeatController.LAST");
            if (last != null) {
                // Elapsed time is counted in whole seconds, truncated. With an 1800 s limit,
                // 1,799,999 ms gives 1799 and the session survives, while 1,800,000 ms gives 1800
                // and the session is invalidated.
                long elapsed = (System.currentTimeMillis() - last) / 1000L;
                if (elapsed >= (long)session.getMaxInactiveInterval()) {
                    if (this.logger.isDebugEnabled()) {
                        this.logger.info("User [{}] last heartbeat was send at [{}]. Invalidating user session due to session timeout ({} [s])", new Object[]{SessionUtils.getLoggedUserName(), new Date(last), session.getMaxInactiveInterval()});
                    }

                    // Read before invalidate(), because attributes of an invalidated session can
                    // no longer be read.
                    String ssoProvider = (String)session.getAttribute("ssoProvider");
                    session.invalidate();
                    request.setAttribute("auditSuccess", true);
                    HttpHeaders headers = new HttpHeaders();
                    // A custom redirect is looked up only when the provider is non-blank and is
                    // not the built-in one.
                    if (StringUtils.isNotBlank(ssoProvider) && !ssoProvider.equals("plusworkflow")) {
                        AuthenticatorRegistry authenticatorRegistry = SpringContext.getBean(AuthenticatorRegistry.class);
                        Authenticator authenticator = authenticatorRegistry.getAuthenticator(ssoProvider);
                        CustomRedirectInfo customAutoLogOutReditect = authenticator.getRedirections().get(RedirectEvent.AUTOMATIC_LOGOUT);
                        if (customAutoLogOutReditect != null) {
                            switch(customAutoLogOutReditect.getRedirectType()) {
                                case REDIRECT_TO_URL:
                                    String location = customAutoLogOutReditect.getValue();
                                    // A relative value gets a leading slash, so logout becomes
                                    // /logout.
                                    headers.add("location", location.startsWith("/") ? location : "/" + location);
                                    break;
                                case REDIRECT_TO_PAGE_WITH_HTML:
                                    // Only URL redirects are handled here; the HTML-page type and
                                    // any other type fail the request with an exception instead of
                                    // returning 401.
                                    throw new NotImplementedException("Custom redirect type REDIRECT_TO_PAGE_WITH_HTML not implemented for heartbeat logout.");
                                default:
                                    throw new IllegalArgumentException();
                            }
                        }
                    }

                    return new ResponseEntity(headers, HttpStatus.UNAUTHORIZED);
                }
            }
        } else {
            // Any status other than IDLE refreshes the stamp without checking for expiry.
            session.setAttribute("com.valdador.pwfl.web.controller.api.HeartbeatController.LAST", System.currentTimeMillis());
        }

        return new ResponseEntity(HttpStatus.NO_CONTENT);
    }

    // Bound from the status request parameter by constant name; values other than IDLE or ACTIVE
    // fail parameter conversion.
    enum Status {
        IDLE,
        ACTIVE;

        private Status() {
        }
    }
}
