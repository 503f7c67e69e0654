/*
 * Finishes the Microsoft Graph OAuth2 authorization-code redirect for one stored configuration,
 * picked by the id in the microsoft_graph_api_auth_id cookie. After the returned state matches the
 * session, the callback builds an MSAL confidential client from the configuration's client id,
 * decrypted secret and tenant, and exchanges the code for tokens. The access token starts the
 * Graph client. The refresh token, which the MSAL result does not expose, is read from the
 * client's serialized token cache by extractRefreshToken and then saved under the cookie id. The
 * callback returns a redirect to the admin configuration tab with the outcome as message or error
 * query parameters.
 */
package com.valdador.pwfl.web.controller.api.administration.authentication.oauth2.microsoftGraphApi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microsoft.aad.msal4j.AuthorizationCodeParameters;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthentication;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthenticationService;
import com.valdador.pwfl.administration.configuration.SystemPropertiesHelper;
import com.valdador.pwfl.microsoft.graph.GraphApiClient;

import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpSession;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@Controller
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/msGraphOauth2")
public class OAuth2MicrosoftGraphApiController {

    private final MicrosoftGraphApiAuthenticationService microsoftGraphApiAuthenticationService;
    private final SystemPropertiesHelper systemPropertiesHelper;
    private final GraphApiClient graphApiClient;

    /**
     * Every parameter is optional, so error callbacks and requests without the cookie reach the
     * body, which turns each case into redirect parameters.
     */
    @GetMapping("/callback")
    @ResponseBody
    public RedirectView authCallback(@RequestParam(value = "code", required = false) String authorizationCode,
                                     @RequestParam(value = "error", required = false) String error,
                                     @RequestParam(value = "error_description", required = false) String errorDescription,
                                     @RequestParam(value = "state", required = false) String state,
                                     @CookieValue(value = "microsoft_graph_api_auth_id", required = false) String microsoftGraphApiAuthId,
                                     HttpSession httpSession) {

        // The microsoftGraphAuthId parameter echoes the cookie id, so the admin page knows which
        // configuration the result belongs to.
        UriComponentsBuilder redirectUriBuilder = ServletUriComponentsBuilder.fromCurrentContextPath()
                .path("/Admin.do")
                .queryParam("tab", "configuration")
                .queryParam("microsoftGraphAuthId", microsoftGraphApiAuthId)
                .fragment("authenticationManagement");

        // The identity platform sends error and error_description in place of code when sign-in or
        // consent fails. The description is only logged, and only the short error code reaches the
        // URL.
        if (error != null) {
            log.error("Błąd połączenia z Microsoft Graph Api o id: " + microsoftGraphApiAuthId + ". Error: " + error);
            if (StringUtils.isNotBlank(errorDescription)) {
                log.error(errorDescription);
            }
            redirectUriBuilder.queryParam("error", "polaczenie_nieudane");
            redirectUriBuilder.queryParam("errorMsg", error);

            return new RedirectView(redirectUriBuilder.toUriString());
        }

        // A null result means no configuration has this id; the else branch reports an error
        // without any errorMsg.
        MicrosoftGraphApiAuthentication configuration = microsoftGraphApiAuthenticationService.get(microsoftGraphApiAuthId);
        if (configuration != null) {
            try {
                // Only the state that getOauthUrl kept in this session is taken.
                if (state == null || !state.equals(httpSession.getAttribute("microsoft_graph_api_oauth_state"))) {
                    throw new IllegalStateException("Niepoprawny parametr state");
                }

                ConfidentialClientApplication app = ConfidentialClientApplication
                        .builder(
                                configuration.getClientId(),
                                ClientCredentialFactory.createFromSecret(configuration.getDecryptedClientSecret()))
                        .authority("https://login.microsoftonline.com/" + configuration.getTenantId())
                        .build();

                // przygotuj żądanie wymiany kodu na token
                String redirectUri = systemPropertiesHelper.prepareHttpLinkParameter() + "/api/msGraphOauth2/callback";

                // Parametry autoryzacyjne: kod + redirectUri + wymagane scope'y (nie używamy offline_access)
                AuthorizationCodeParameters parameters = AuthorizationCodeParameters.builder(
                                authorizationCode,
                                new URI(redirectUri))
                        .scopes(Collections.singleton("https://graph.microsoft.com/.default"))
                        .build();

                // The redirect URI passed above must equal the one used in the authorization
                // request, or the exchange fails. get blocks the request thread until the token
                // endpoint answers. Any failure arrives wrapped in an ExecutionException, so
                // errorMsg then shows the wrapper's message.
                CompletableFuture<IAuthenticationResult> future = app.acquireToken(parameters);
                IAuthenticationResult result = future.get(); // blocking

                String accessToken = result.accessToken();
                // This can be null; the null is passed on to saveRefreshToken as it is.
                String refreshToken = extractRefreshToken(app);

                // The Graph client is started before the token is saved, so a failure here leaves
                // nothing stored.
                graphApiClient.initGraphClient(accessToken, configuration);
                microsoftGraphApiAuthenticationService.saveRefreshToken(refreshToken, microsoftGraphApiAuthId);

                log.info("Prawidłowe połączenie z Microsoft Graph Api za pomocą konfiguracji o id: " + microsoftGraphApiAuthId);
                redirectUriBuilder.queryParam("message", configuration.getDefaultConfiguration() ? "microsoft_graph_api_polaczenie_udane_i_zastosowane" : "microsoft_graph_api_polaczenie_udane_ale_niezastosowane");
            } catch (Exception e) {
                log.error("Błąd połączenia z Microsoft Graph Api dla konfiguracji o id: " + microsoftGraphApiAuthId, e);
                redirectUriBuilder.queryParam("error", "polaczenie_nieudane");
                redirectUriBuilder.queryParam("errorMsg", e.getMessage() != null ? e.getMessage() : e);
            }
        } else {
            log.error("Brak konfiguracji Microsoft Graph Api o id: " + microsoftGraphApiAuthId);
            redirectUriBuilder.queryParam("error", "polaczenie_nieudane");
        }
        return new RedirectView(redirectUriBuilder.toUriString());
    }

    /**
     * Serializes the application's token cache to JSON and returns the secret field of the first
     * entry under RefreshToken. For example, {"RefreshToken":{"k":{"secret":"s1"}}} gives s1.
     * Because the cache belongs to the application built in this request, its entries come only
     * from the exchange just made.
     */
    private String extractRefreshToken(ConfidentialClientApplication app) {
        try {
            String cacheJson = app.tokenCache().serialize();

            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode rootNode = objectMapper.readTree(cacheJson);

            JsonNode refreshTokenNode = rootNode.path("RefreshToken");
            // path returns a missing node when the key is absent, which is not an object, so an
            // absent section gives null rather than an exception.
            if (!refreshTokenNode.isObject()) {
                return null;
            }

            Iterator<Map.Entry<String, JsonNode>> fields = refreshTokenNode.fields();
            if (!fields.hasNext()) {
                return null;
            }

            Map.Entry<String, JsonNode> entry = fields.next();
            JsonNode tokenObject = entry.getValue();
            // asText(null) yields null when the entry has no secret field.
            return tokenObject.path("secret").asText(null);
        } catch (Exception ex) {
            log.warn("Failed to parse refresh token from token cache.", ex);
            return null;
        }
    }
}
