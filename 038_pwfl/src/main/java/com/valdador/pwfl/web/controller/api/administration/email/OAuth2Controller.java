/*
 * Runs an OAuth2 authorization-code flow for admin-managed email connections. getAuthorizationUrl
 * builds the provider's login URL for a stored client. It keeps a random state, and for PKCE
 * clients a code verifier, in the HTTP session. The provider then sends the browser to redirect,
 * which checks that state, exchanges the code for tokens through OAuth2Service, and either saves a
 * new connection or updates an existing one. Cookies choose between the two, and the outcome goes
 * back to the admin page as cookies, with an audit record left in the request attribute "audit".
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
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;
import java.util.Objects;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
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
    @Autowired
    private Experimental experimental;

    /**
     * One generator is shared across requests and feeds both the state and the PKCE verifier.
     */
    private SecureRandom random = new SecureRandom();

    /**
     * Handles the provider callback and always answers with a redirect to the admin page, even
     * when validation or the exchange fails.
     */
    @RequestMapping(value = "redirect", method = RequestMethod.GET)
    public RedirectView redirect(@RequestParam String code,
                                 @CookieValue(value = "oauth_client_id", required = false) Long clientId,
                                 @CookieValue(value = "oauth_email", required = false) String email,
                                 @CookieValue(value = "oauth_connection_id", required = false) Long connectionId,
                                 HttpServletResponse response,
                                 HttpServletRequest request,
                                 HttpSession httpSession) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_OAUTH2_REDIRECT);
        // The callback given here stores a failed audit record on the request.
        authorizationHelper.assertFullAdministrationRights(
                () -> request.setAttribute("audit", auditBuilder.buildFailure())
        );
        // Objects.toString turns missing cookies into empty strings, because ImmutableMap does not
        // accept null values.
        ImmutableMap.Builder<String, Object> auditParamsBuilder = ImmutableMap.<String, Object>builder()
                .put("OAUTH2_REDIRECT_CLIENT_ID", Objects.toString(clientId, ""))
                .put("OAUTH2_REDIRECT_EMAIL", Objects.toString(email, ""))
                .put("OAUTH2_REDIRECT_CONNECTION_ID", Objects.toString(connectionId, ""));
        boolean success = true;

        String message = "";
        // The context-path URL serves both as the default token redirect URI and as the base of
        // the final admin-page redirect.
        String baseUrl = ServletUriComponentsBuilder.fromCurrentContextPath().build().toUriString();
        try {
            String expectedState = (String) httpSession.getAttribute("oauth_state");
            // The state is removed before it is compared, so each value can be used only once and
            // a failed attempt also uses it up.
            httpSession.removeAttribute("oauth_state");
            String state = request.getParameter("state");
            // MessageDigest.isEqual compares the bytes in constant time. A missing or different
            // state throws, and the generic catch maps that to "oauth_redirect_error".
            if (expectedState == null || state == null || !MessageDigest.isEqual(
                    expectedState.getBytes(StandardCharsets.US_ASCII), state.getBytes(StandardCharsets.US_ASCII))) {
                throw new IllegalStateException("Niepoprawny parametr state");
            }

            OAuth2Client oAuth2Client;
            OAuth2Connection oAuth2Connection;
            // An oauth_client_id cookie means a new connection for that client. Otherwise
            // oauth_connection_id picks an existing connection, and its client is loaded from it.
            if (clientId != null) {
                oAuth2Client = oAuth2ClientService.get(clientId);
                oAuth2Connection = new OAuth2Connection();
            } else {
                oAuth2Connection = oAuth2ConnectionService.get(connectionId);
                oAuth2Client = oAuth2ClientService.get(oAuth2Connection.getClientId());
            }

            String redirectUrl;
            if (StringUtils.isNotBlank(oAuth2Client.getRedirectUrl())) {
                redirectUrl = oAuth2Client.getRedirectUrl();
            } else {
                redirectUrl = UriComponentsBuilder.fromHttpUrl(baseUrl)
                        .path("/api/oauth/redirect")
                        .build()
                        .toUriString();
            }
            log.info("Wymienianie kodu na access token");
            log.info("Email: " + email);
            log.info("Client id: " + oAuth2Client.getClientId());
            log.info("Scope: " + oAuth2Client.getScope());
            log.info("Authorization url: " + oAuth2Client.getAuthorizationUrl());
            log.info("Token url: " + oAuth2Client.getTokenUrl());
            log.info("Redirect url: " + redirectUrl);

            // This cookie is set before the exchange, so it is sent even if the exchange fails.
            setCookie("redirectClientId", oAuth2Client.getId()
                    .toString(), response);

            // The session holds a verifier only if getAuthorizationUrl built a PKCE URL in this
            // session; otherwise this is null.
            String codeVerifier = (String) httpSession.getAttribute("code_verifier");

            OAuth2Response oAuth2Response = oAuth2Service.exchangeCode(oAuth2Client, code, redirectUrl, codeVerifier);
            updateConnectionFromResponse(oAuth2Connection, oAuth2Response);

            // Only new connections take their client id and email from the cookies. A refreshed
            // connection keeps its stored fields apart from the token values copied above.
            if (clientId != null) {
                oAuth2Connection.setClientId(clientId);
                oAuth2Connection.setEmail(email);

                oAuth2ConnectionService.save(oAuth2Connection);
                message = "oauth_added_new_connection";
            } else {
                oAuth2ConnectionService.update(oAuth2Connection);
                message = "oauth_connection_refreshed";
            }
        } catch (HttpClientErrorException e) {
            success = false;
            message = "oauth_exchange_error";
            log.error("Błąd podczas redirectu", e);
            log.error(e.getResponseBodyAsString());
        } catch (Exception e) {
            success = false;
            message = "oauth_redirect_error";

            log.error("Błąd podczas redirectu", e);
        }

        // Because the response is a redirect, the outcome travels as cookies: "true" with an added
        // or refreshed key, or "false" with an error key.
        setCookie("redirectSuccess", String.valueOf(success), response);
        setCookie("tokenExchangeMessage", message, response);

        // This gives, for example, baseUrl/Admin.do?tab=configuration#authenticationManagement.
        String redirectUrl = UriComponentsBuilder.fromHttpUrl(baseUrl)
                .path("/Admin.do")
                .queryParam("tab", "configuration")
                .fragment("authenticationManagement")
                .build()
                .toUriString();

        RedirectView redirectView = new RedirectView();
        redirectView.setUrl(redirectUrl);
        // The message is added to the audit only now, once the outcome is known.
        auditParamsBuilder.put("OAUTH2_REDIRECT_MESSAGE", message);
        auditBuilder.params(auditParamsBuilder.build());
        request.setAttribute("audit", auditBuilder.success(success)
                .build());
        return redirectView;
    }

    /**
     * Returns the authorization URL as the response body with 200, or 404 if no client has that
     * id. The empty callback means nothing extra is recorded on a failed rights check.
     */
    @RequestMapping(value = "auth/{id}", method = RequestMethod.GET)
    public ResponseEntity<?> getAuthorizationUrl(@PathVariable Long id, HttpSession httpSession) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        OAuth2Client client = oAuth2ClientService.get(id);
        if (client == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        UriComponentsBuilder authUrlBuilder = UriComponentsBuilder.fromHttpUrl(client.getAuthorizationUrl())
                .queryParam("client_id", client.getClientId())
                .queryParam("response_type", "code")
                .queryParam("redirect_uri", getRedirectUrl(client))
                .queryParam("scope", client.getScope());

        String state = generateState();
        // A new state replaces any earlier one in the session, so only a callback from the URL
        // built last passes the check in redirect.
        httpSession.setAttribute("oauth_state", state);
        authUrlBuilder.queryParam("state", state);

        // For PKCE the verifier stays in the session and only its S256 challenge goes to the
        // provider. redirect later sends the verifier to the token endpoint.
        if (client.isPkce()) {
            String codeVerifier = generateCodeVerifier();
            String codeChallenge = generateCodeChallenge(codeVerifier);

            httpSession.setAttribute("code_verifier", codeVerifier);

            authUrlBuilder.queryParam("code_challenge", codeChallenge)
                    .queryParam("code_challenge_method", "S256");
        }

        return new ResponseEntity<>(authUrlBuilder.toUriString(), HttpStatus.OK);
    }

    /**
     * Must give the same value that redirect computes for the token exchange, or the two
     * redirect_uri values would differ.
     */
    private String getRedirectUrl(OAuth2Client client) {
        if (StringUtils.isNotBlank(client.getRedirectUrl())) {
            return client.getRedirectUrl();
        }
        return ServletUriComponentsBuilder
                .fromCurrentContextPath()
                .path("/api/oauth/redirect")
                .build()
                .toUriString();
    }

    /**
     * The cookie is scoped to the host of the current context path, with path "/" and a max age of
     * one day (86400 seconds).
     */
    private void setCookie(String name, String value, HttpServletResponse response) {
        UriComponents uriComponents = ServletUriComponentsBuilder
                .fromCurrentContextPath()
                .build();

        String domain = uriComponents.getHost();

        Cookie cookie = new Cookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        cookie.setMaxAge((int) Duration.ofDays(1).getSeconds());
        response.addCookie(cookie);
    }

    /**
     * Copies the token fields onto the connection; expires_in is stored as the response gives it.
     */
    private void updateConnectionFromResponse(OAuth2Connection connection, OAuth2Response response) {
        connection.setAccessToken(response.getAccess_token());
        connection.setRefreshToken(response.getRefresh_token());
        connection.setScope(response.getScope());
        connection.setExpires(response.getExpires_in());
    }

    /**
     * 32 random bytes in URL-safe Base64 without padding give a 43-character string (256 bits / 6
     * bits per character, rounded up).
     */
    private String generateState() {
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes);
    }

    /**
     * Built the same way as the state, giving a 43-character verifier of URL-safe characters.
     */
    public String generateCodeVerifier() {
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes);
    }

    /**
     * Takes SHA-256 over the verifier's ASCII bytes and encodes the 32-byte hash as 43 URL-safe
     * Base64 characters without padding, which is the S256 form. Checked exceptions such as a
     * missing algorithm are rethrown unchecked.
     */
    public String generateCodeChallenge(String codeVerifier) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new RuntimeException("Błąd podczas generowania hashu", e);
        }
    }
}
