/*
 * Receives Google's OAuth 2.0 redirect for a stored Google API configuration and answers with a
 * redirect to the administration configuration tab. The configuration id comes from the
 * google_api_auth_id cookie and is echoed back as googleAuthId. After the rights check, an error
 * parameter ends the request at once. Otherwise the configuration is looked up, the state is
 * checked against the session, the code is exchanged for tokens, a credential is built, the Drive
 * client is initialised and the refresh token is saved. Failures in those steps become error and
 * errorMsg query parameters instead of an exception.
 */
package com.valdador.pwfl.web.controller.api.administration.authentication.oauth2.googleApi;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthentication;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthenticationService;
import com.valdador.pwfl.administration.configuration.SystemPropertiesHelper;
import com.valdador.pwfl.google.drive.GoogleDriveApiClient;
import com.valdador.pwfl.google.drive.GoogleDriveInternalService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import io.swagger.annotations.Api;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpSession;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@Api(hidden = true)
@RestController
@RequestMapping("googleOauth2")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class OAuth2GoogleApiController {

	/**
	 * One Gson-backed factory shared by the token request and the authorization flow.
	 */
	private static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
	/**
	 * The single full Drive scope given to the authorization flow built in the callback.
	 */
	private static final List<String> SCOPES = Collections.singletonList("https://www.googleapis.com/auth/drive");

	private final GoogleDriveApiClient googleDriveApiClient;
	private final GoogleDriveInternalService googleDriveInternalService;
	private final SystemPropertiesHelper systemPropertiesHelper;
	private final GoogleApiAuthenticationService googleApiAuthenticationService;
	private final MessageHelperBean messageHelper;
	private final AuthorizationHelper authorizationHelper;

	@GetMapping("/callback")
	public RedirectView callback(@RequestParam(required = false) String code,
								 @RequestParam(required = false) String error,
								 @RequestParam(required = false) String state,
								 @CookieValue(value = "google_api_auth_id", required = false) String googleApiAuthId,
								 HttpSession httpSession) throws Exception {
		// The action passed is empty, so the call serves only for its rights check, made before
		// any parameter is used.
		authorizationHelper.assertFullAdministrationRights(() -> {
		});

		UriComponentsBuilder redirectUriBuilder = ServletUriComponentsBuilder.fromCurrentContextPath()
				.path("/Admin.do")
				.queryParam("tab", "configuration")
				.queryParam("googleAuthId", googleApiAuthId)
				.fragment("authenticationManagement");

		// Google sends error instead of code when consent is refused or fails; the handler then
		// returns without reading the configuration or the state.
		if (error != null) {
			log.error("Błąd połączenia z Google Api o id: " + googleApiAuthId + ". Error: " + error);

			redirectUriBuilder.queryParam("error", "polaczenie_nieudane");
			redirectUriBuilder.queryParam("errorMsg", error);
			return new RedirectView(redirectUriBuilder.toUriString());
		}

		// A missing or unknown cookie id leads to the else branch, which reports failure without
		// an errorMsg.
		GoogleApiAuthentication configuration = googleApiAuthenticationService.get(googleApiAuthId);

		if (configuration != null) {
			try {
				// Only the state that getOauthUrl kept in this session is taken.
				if (state == null || !state.equals(httpSession.getAttribute("google_api_oauth_state"))) {
					// Thrown inside the try, so it is caught below and reported like any other
					// failed connection, with this text as errorMsg.
					throw new IllegalStateException("Niepoprawny parametr state");
				}
				GoogleClientSecrets clientSecrets = googleDriveApiClient.getOauthClintSecrets(configuration);
				// OAuth requires this to match the redirect URI sent with the authorization
				// request, or Google refuses the code exchange.
				String oauthRedirectUri = systemPropertiesHelper.prepareHttpLinkParameter() + "/api/googleOauth2/callback";
				GoogleTokenResponse tokenResponse =
						new GoogleAuthorizationCodeTokenRequest(new NetHttpTransport(),
								JSON_FACTORY,
								clientSecrets.getDetails().getClientId(),
								clientSecrets.getDetails().getClientSecret(),
								code, oauthRedirectUri)
								.execute();

				String refreshToken = tokenResponse.getRefreshToken();

				GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
						new NetHttpTransport(), JSON_FACTORY, clientSecrets, SCOPES)
						.setAccessType("offline").build();
				// The flow has no data store set, so this only builds a credential from the token
				// response under the fixed user id "user".
				Credential credential = flow.createAndStoreCredential(tokenResponse, "user");
				credential.setRefreshToken(refreshToken);

				// The client is initialised before the token is saved, so a failure here skips
				// saving the new token.
				googleDriveApiClient.initDriveApiClient(credential, configuration);

				googleDriveInternalService.saveRefreshToken(refreshToken, googleApiAuthId);

				log.info("Prawidłowe połączenie z Google Api za pomocą konfiguracji o id: " + googleApiAuthId);

				// The message key differs by whether this configuration is marked as the default
				// one.
				redirectUriBuilder.queryParam("message", configuration.getDefaultConfiguration() ?
						"google_api_oauth_polaczenie_udane_i_zastosowane" :
						"google_api_oauth_polaczenie_udane_ale_niezastosowane");
			} catch (Exception e) {
				log.error("Błąd połączenia z Google Api dla konfiguracji o id: " + googleApiAuthId, e);

				redirectUriBuilder.queryParam("error", "polaczenie_nieudane");
				// When the exception has no message, the exception object itself is passed, so its
				// string form becomes errorMsg.
				redirectUriBuilder.queryParam("errorMsg", e.getMessage() != null ? e.getMessage() : e);
			}
		} else {
			log.error("Brak konfiguracji Google Api o id: " + googleApiAuthId);

			redirectUriBuilder.queryParam("error", "polaczenie_nieudane");
		}

		return new RedirectView(redirectUriBuilder.toUriString());
	}
}
