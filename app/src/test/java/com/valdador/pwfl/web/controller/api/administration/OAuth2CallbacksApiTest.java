package com.valdador.pwfl.web.controller.api.administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthentication;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthenticationMethod;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthenticationService;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthentication;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthenticationMethod;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthenticationService;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2AuthenticationMethod;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2ClientService;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2ConnectionService;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The OAuth2 callbacks of the Google API and Microsoft Graph configurations (/api/googleOauth2/callback,
 * /api/msGraphOauth2/callback): they lead back to the administration with the outcome. The providers' token servers
 * are outside this machine, so no code is exchanged here.
 */
@ExtendWith(StartedTomcat.class)
class OAuth2CallbacksApiTest {

    /** The refusal of a state that its start did not give, as the redirect back carries it. */
    private static final String STATE_REFUSED = "Niepoprawny%20parametr%20state";

    /** A refusal and an unknown configuration lead back with the error, and the configuration is left without a
     * refresh token (a code would go to Google's token server, whose address the library fixes, so none is sent
     * here). */
    @Test
    void googleCallbackLeadsBackWithItsOutcome(Tomcat tomcat) throws Exception {
        GoogleApiAuthenticationService service = SpringContext.getBean(GoogleApiAuthenticationService.class);
        GoogleApiAuthentication configuration = GoogleApiAuthentication.builder().name("drive")
                .authenticationMethod(GoogleApiAuthenticationMethod.OAUTH).clientId("client").build();
        configuration.setEncryptedClientSecret("secret");
        String id = service.save(configuration);

        UriComponents refused = callback(tomcat, "/googleOauth2/callback?error=access_denied", "google_api_auth_id", id);
        assertEquals("/Admin.do", refused.getPath());
        assertEquals(id, refused.getQueryParams().getFirst("googleAuthId"));
        assertEquals("access_denied", refused.getQueryParams().getFirst("errorMsg"));
        assertEquals("polaczenie_nieudane", callback(tomcat, "/googleOauth2/callback?code=c", "google_api_auth_id", "none" + id)
                .getQueryParams().getFirst("error"));
        assertFalse(service.testConnection(service.get(id)).isSuccess());
    }

    /** A code is taken only by the administrator and with the state the configuration's sign-in address carried in
     * that session: any other state is refused before the exchange (which, with no code, fails on its own). */
    @Test
    void googleCallbackTakesTheStateOfItsStart(Tomcat tomcat) throws Exception {
        GoogleApiAuthentication configuration = GoogleApiAuthentication.builder().name("drive")
                .authenticationMethod(GoogleApiAuthenticationMethod.OAUTH).clientId("client").build();
        String id = SpringContext.getBean(GoogleApiAuthenticationService.class).save(configuration);
        MockHttpSession session = new MockHttpSession();
        String state = start(tomcat, "/authenticationManagement/googleApi/getOauthUrl", "{\"clientId\":\"client\"}", session);

        String path = "/googleOauth2/callback?code=c&state=";
        assertEquals(STATE_REFUSED, callback(tomcat, path + "other", "google_api_auth_id", id, session, "admin")
                .getQueryParams().getFirst("errorMsg"));
        assertNotEquals(STATE_REFUSED, callback(tomcat, "/googleOauth2/callback?state=" + state, "google_api_auth_id", id, session, "admin")
                .getQueryParams().getFirst("errorMsg"));
        assertEquals(401, call(tomcat, path + state, "google_api_auth_id", id, new MockHttpSession(), DispatcherCall.clerk()).getStatus());
    }

    /** A refusal leads back at once (a code would go to Microsoft's sign-in server, whose address the library fixes,
     * so none is sent here). */
    @Test
    void microsoftGraphCallbackLeadsBackWithItsOutcome(Tomcat tomcat) throws Exception {
        MicrosoftGraphApiAuthentication configuration = MicrosoftGraphApiAuthentication.builder().name("graph").clientId("client")
                .tenantId("tenant").authenticationMethod(MicrosoftGraphApiAuthenticationMethod.DELEGATED_PERMISSIONS).build();
        String id = SpringContext.getBean(MicrosoftGraphApiAuthenticationService.class).save(configuration);

        UriComponents refused = callback(tomcat, "/msGraphOauth2/callback?code=c&error=access_denied", "microsoft_graph_api_auth_id", id);
        assertEquals(id, refused.getQueryParams().getFirst("microsoftGraphAuthId"));
        assertEquals("access_denied", refused.getQueryParams().getFirst("errorMsg"));
    }

    /** A code is taken only with the state the configuration's sign-in address carried in that session. */
    @Test
    void microsoftGraphCallbackTakesTheStateOfItsStart(Tomcat tomcat) throws Exception {
        MicrosoftGraphApiAuthentication configuration = MicrosoftGraphApiAuthentication.builder().name("graph").clientId("client")
                .tenantId("tenant").authenticationMethod(MicrosoftGraphApiAuthenticationMethod.DELEGATED_PERMISSIONS).build();
        String id = SpringContext.getBean(MicrosoftGraphApiAuthenticationService.class).save(configuration);
        MockHttpSession session = new MockHttpSession();
        String state = start(tomcat, "/authenticationManagement/microsoftGraphApi/getOauthUrl",
                "{\"clientId\":\"client\",\"tenantId\":\"tenant\"}", session);

        assertEquals(STATE_REFUSED, callback(tomcat, "/msGraphOauth2/callback?code=c&state=other", "microsoft_graph_api_auth_id", id,
                session, "admin").getQueryParams().getFirst("errorMsg"));
        assertNotEquals(STATE_REFUSED, callback(tomcat, "/msGraphOauth2/callback?state=" + state, "microsoft_graph_api_auth_id", id,
                session, "admin").getQueryParams().getFirst("errorMsg"));
    }

    /** A client's connections listed without paging or order (GET /api/oauth/clients/{id}/connections). */
    @Test
    void clientConnectionsAreListedWithoutPaging(Tomcat tomcat) throws Exception {
        OAuth2Client client = new OAuth2Client();
        client.setName("mail-" + System.nanoTime());
        client.setAuthenticationMethod(OAuth2AuthenticationMethod.values()[0]);
        client.setClientId("client");
        client.setAuthorizationUrl("http://localhost/authorize");
        client.setTokenUrl("http://localhost/token");
        Long id = SpringContext.getBean(OAuth2ClientService.class).save(client);
        OAuth2Connection connection = new OAuth2Connection();
        connection.setClientId(id);
        connection.setEmail("box@example.org");
        SpringContext.getBean(OAuth2ConnectionService.class).save(connection);

        JsonNode listed = DispatcherCall.json(DispatcherCall.api(tomcat, "admin", "GET", "/oauth/clients/" + id + "/connections", null));
        assertEquals(1, listed.get("total").asInt());
        assertEquals("box@example.org", listed.get("data").get(0).get("email").asText());
    }

    private static UriComponents callback(Tomcat tomcat, String path, String cookie, String id) throws Exception {
        return callback(tomcat, path, cookie, id, new MockHttpSession(), "admin");
    }

    private static UriComponents callback(Tomcat tomcat, String path, String cookie, String id, MockHttpSession session, String user)
            throws Exception {
        return UriComponentsBuilder.fromUriString(call(tomcat, path, cookie, id, session, user).getRedirectedUrl()).build();
    }

    private static MockHttpServletResponse call(Tomcat tomcat, String path, String cookie, String id, MockHttpSession session, String user)
            throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "GET", "/api", path);
        request.setSession(session);
        request.setCookies(new Cookie(cookie, id));
        return DispatcherCall.call(tomcat, "api-servlet", request, user);
    }

    /** The state in the sign-in address that the administrator's start gives in the session. */
    private static String start(Tomcat tomcat, String path, String body, MockHttpSession session) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", path);
        request.setSession(session);
        request.setContentType("application/json");
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        String url = DispatcherCall.call(tomcat, "api-servlet", request, "admin").getContentAsString();
        return UriComponentsBuilder.fromUriString(url).build().getQueryParams().getFirst("state");
    }
}
