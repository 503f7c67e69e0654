/*
 * Handles the browser's return from an OAuth2 provider: it exchanges the authorization code for
 * tokens and stores them on a connection. Cookies set before the round trip choose the path. A
 * client id means a new connection is created, otherwise the connection named by the connection id
 * is refreshed. The outcome goes back to the administration page as cookies plus a redirect, and
 * into an audit object in the request attribute "audit".
 */
package com.valdador.pwfl.web.controller.api.administration.email;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.email.oauth.OAuth2Response;
import com.valdador.pwfl.administration.email.oauth.OAuth2Service;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2ClientService;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2ConnectionService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import java.time.Duration;
import java.util.Objects;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Controller
@RequestMapping("/oauth")
public class OAuth2Controller {

    private static final Logger log = LoggerFactory.getLogger(OAuth2Controller.class);
    @Autowired
    private OAuth2Service oAuth2Service;

    @Autowired
    private OAuth2ClientService oAuth2ClientService;

    @Autowired
    private OAuth2ConnectionService oAuth2ConnectionService;

    @Autowired
    private AuthorizationHelper authorizationHelper;

    /**
     * Exchange and persistence failures do not propagate. They become success = false plus a
     * message key, and the browser is still redirected to the configuration page.
     */
    @RequestMapping(value = "redirect", method = RequestMethod.GET)
    public RedirectView redirect(@RequestParam String code,
                                 @CookieValue(value = "oauth_client_id", required = false) Long clientId,
                                 @CookieValue(value = "oauth_email", required = false) String email,
                                 @CookieValue(value = "oauth_connection_id", required = false) Long connectionId,
                                 HttpServletResponse response,
                                 HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_OAUTH2_REDIRECT);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        // Absent cookies are turned into empty strings because Guava's ImmutableMap rejects null
        // values.
        ImmutableMap.Builder<String, Object> auditParamsBuilder =
                ImmutableMap.<String, Object>builder()
                        .put("OAUTH2_REDIRECT_CLIENT_ID", Objects.toString(clientId, ""))
                        .put("OAUTH2_REDIRECT_EMAIL", Objects.toString(email, ""))
                        .put("OAUTH2_REDIRECT_CONNECTION_ID", Objects.toString(connectionId, ""));
        boolean success = true;
        String message = "";

        String baseUrl = ServletUriComponentsBuilder.fromCurrentContextPath().build().toUriString();
        String oAuth2RedirectUrl = UriComponentsBuilder.fromHttpUrl(baseUrl).path("/api/oauth/redirect").build().toUriString();
        try {
            // A client id cookie means a new connection; otherwise an existing connection is refreshed
            if (clientId != null) {
                // The client id cookie is set before the exchange, so the page knows which client
                // was involved even when the exchange fails.
                setCookie("redirectClientId", clientId.toString(), response);
                OAuth2Client oAuth2Client = oAuth2ClientService.get(clientId);
                // The new connection receives only the token fields, the client id and the email.
                // The email is null when the oauth_email cookie was absent.
                OAuth2Connection oAuth2Connection = new OAuth2Connection();
                OAuth2Response oAuth2Response = oAuth2Service.exchangeCode(oAuth2Client, code, oAuth2RedirectUrl);
                updateConnectionFromResponse(oAuth2Connection, oAuth2Response);
                oAuth2Connection.setClientId(clientId);
                oAuth2Connection.setEmail(email);
                oAuth2ConnectionService.save(oAuth2Connection);
                message = "oauth_added_new_connection";
            } else {
                // This branch depends on the oauth_connection_id cookie. The client is taken from
                // the stored connection, not from a cookie.
                OAuth2Connection oAuth2Connection = oAuth2ConnectionService.get(connectionId);
                OAuth2Client oAuth2Client = oAuth2ClientService.get(oAuth2Connection.getClientId());
                setCookie("redirectClientId", oAuth2Client.getId().toString(), response);
                OAuth2Response oAuth2Response = oAuth2Service.exchangeCode(oAuth2Client, code, oAuth2RedirectUrl);
                updateConnectionFromResponse(oAuth2Connection, oAuth2Response);
                oAuth2ConnectionService.update(oAuth2Connection);
                message = "oauth_connection_refreshed";
            }
        } catch (HttpClientErrorException e) {
            // An HttpClientErrorException signals a 4xx reply from the token endpoint and gets its
            // own message key. It must be caught before the generic Exception handler.
            success = false;
            message = "oauth_exchange_error";
            log.error("Błąd podczas redirectu", e);
        } catch (Exception e) {
            success = false;
            message = "oauth_redirect_error";
            log.error("Błąd podczas redirectu", e);
        }
        // The result cookies are written on both the success and the failure paths.
        setCookie("redirectSuccess", String.valueOf(success), response);
        setCookie("tokenExchangeMessage", message, response);
        String redirectUrl = UriComponentsBuilder.fromHttpUrl(baseUrl)
                .path("/Admin.do")
                .queryParam("tab", "configuration")
                .fragment("emailconfiguration")
                .build()
                .toUriString();
        RedirectView redirectView = new RedirectView();
        redirectView.setUrl(redirectUrl);
        // The message is added only now, once the outcome is known. The key is put once, so the
        // builder's duplicate-key check cannot fail here.
        auditParamsBuilder.put("OAUTH2_REDIRECT_MESSAGE", message);
        auditBuilder.params(auditParamsBuilder.build());
        request.setAttribute("audit", auditBuilder.success(success).build());
        return redirectView;
    }

    /**
     * Each cookie is scoped to the current request's host, with path "/", and lives one day (86400
     * seconds).
     */
    private void setCookie(String name, String value, HttpServletResponse response) {
        UriComponents uriComponents = ServletUriComponentsBuilder.fromCurrentContextPath().build();
        String domain = uriComponents.getHost();
        Cookie cookie = new Cookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        cookie.setMaxAge((int) Duration.ofDays(1).getSeconds());
        response.addCookie(cookie);
    }

    /**
     * Copies the access token, refresh token, scope and expires_in value exactly as returned.
     * Existing values on a refreshed connection are overwritten, including with nulls.
     */
    private void updateConnectionFromResponse(OAuth2Connection connection, OAuth2Response response) {
        connection.setAccessToken(response.getAccess_token());
        connection.setRefreshToken(response.getRefresh_token());
        connection.setScope(response.getScope());
        connection.setExpires(response.getExpires_in());
    }
}
