/*
 * Checks favourites, dashboards with gadgets, the default page and the maintenance page on a
 * started Tomcat. Two users, saved once before all tests with names made unique by nanoTime, are
 * shared by the class: OWNER creates everything, and OTHER shows that another user's sets and
 * dashboards are refused or invisible. Most calls go through DispatcherCall.api, with json reading
 * the bodies; the page tests use DispatcherCall.call on the webapp servlet or a real HTTP
 * connection. The maintenance test changes a static flag of MaintenanceMode and restores it, since
 * every test shares the running program.
 */
package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.SystemVersion;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.dashboard.internal.gadget.SystemGadgetsGenerator;
import com.valdador.pwfl.maintenance.MaintenanceMode;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Favourites, dashboards and their gadgets through the dispatcher as web.xml joins it; the pages
 * of the default view and of maintenance.
 */
@ExtendWith(StartedTomcat.class)
class DashboardApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Both names are fixed when the class loads, so the users saved before all tests are the ones
     * the tests log in as.
     */
    private static final String OWNER = "owner" + System.nanoTime();
    private static final String OTHER = "other" + System.nanoTime();

    @BeforeAll
    static void users(Tomcat tomcat) {
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(OWNER, "secret"));
            session.save(new User(OTHER, "secret"));
        });
    }

    private static JsonNode json(MockHttpServletResponse response) throws Exception {
        return JSON.readTree(response.getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void favouriteIsAddedAndListedByItsOwnerOnly(Tomcat tomcat) throws Exception {
        // Creating a set answers 200 with the new set's id, not 201.
        MockHttpServletResponse created = DispatcherCall.api(tomcat, OWNER, "POST", "/favourites/rest/sets",
                "{\"name\":\"Work\",\"description\":\"My work\"}");
        assertEquals(200, created.getStatus(), created.getContentAsString(StandardCharsets.UTF_8));
        long setId = json(created).get("id").asLong();

        String element = "{\"name\":\"Invoices\",\"type\":\"process\",\"parameter\":\"invoice\",\"counted\":true}";
        assertEquals(200, DispatcherCall.api(tomcat, OWNER, "POST", "/favourites/rest/sets/" + setId + "/element", element).getStatus());
        // OTHER may neither add to nor read OWNER's set; both attempts answer 401.
        assertEquals(401, DispatcherCall.api(tomcat, OTHER, "POST", "/favourites/rest/sets/" + setId + "/element", element).getStatus());
        assertEquals(401, DispatcherCall.api(tomcat, OTHER, "GET", "/favourites/rest/sets/" + setId + "/favourites", null).getStatus());

        JsonNode favourites = json(DispatcherCall.api(tomcat, OWNER, "GET", "/favourites/rest/sets/" + setId + "/favourites", null));
        assertEquals(1, favourites.size());
        assertEquals("Invoices", favourites.get(0).get("name").asText());
        // The first element added to a set gets position 1, so positions count from one.
        assertEquals(1, favourites.get(0).get("position").asInt());
        assertEquals(1, json(DispatcherCall.api(tomcat, OWNER, "GET", "/favourites/rest/sets", null)).size());
        // The set listing is per user: OTHER sees none of OWNER's sets.
        assertEquals(0, json(DispatcherCall.api(tomcat, OTHER, "GET", "/favourites/rest/sets", null)).size());
    }

    @Test
    void dashboardWithGadgetIsSavedAndReadBack(Tomcat tomcat) throws Exception {
        MockHttpServletResponse created = DispatcherCall.api(tomcat, OWNER, "POST", "/dashboards?name=Board&description=Mine", null);
        assertEquals(200, created.getStatus(), created.getContentAsString(StandardCharsets.UTF_8));
        // The new dashboard's id comes back in the message field, not in an id field.
        String id = json(created).get("message").asText();
        // A second dashboard with the same name for the same owner is refused with 400, and so is
        // renaming another dashboard to that name.
        assertEquals(400, DispatcherCall.api(tomcat, OWNER, "POST", "/dashboards?name=Board&description=Again", null).getStatus());
        String other = json(DispatcherCall.api(tomcat, OWNER, "POST", "/dashboards?name=Other&description=Mine", null)).get("message").asText();
        assertEquals(400, DispatcherCall.api(tomcat, OWNER, "POST", "/dashboards/" + other + "?name=Board", null).getStatus());

        MockHttpServletResponse added = DispatcherCall.api(tomcat, OWNER, "POST",
                "/dashboards/" + id + "/gadgets?gadget=" + SystemGadgetsGenerator.TILE, null);
        assertEquals(200, added.getStatus(), added.getContentAsString(StandardCharsets.UTF_8));
        long gadgetId = json(added).get("id").asLong();
        // Adding a gadget to someone else's dashboard answers 403, unlike the favourites' 401.
        assertEquals(403, DispatcherCall.api(tomcat, OTHER, "POST",
                "/dashboards/" + id + "/gadgets?gadget=" + SystemGadgetsGenerator.TILE, null).getStatus());

        // The layout is a list of positions and sizes per gadget; width 6 and positionX 4 are read
        // back below to show the PUT stored them.
        String layout = "[{\"gadgetId\":" + gadgetId + ",\"positionX\":4,\"positionY\":2,\"width\":6,\"height\":200}]";
        assertEquals(200, DispatcherCall.api(tomcat, OWNER, "PUT", "/dashboards/" + id + "/save", layout).getStatus());

        JsonNode dashboard = json(DispatcherCall.api(tomcat, OWNER, "GET", "/dashboards/" + id, null));
        assertEquals("Board", dashboard.get("dashboard").get("name").asText());
        // The gadgets' order is not relied on: the loop finds the tile by the id the add returned.
        JsonNode tile = null;
        for (JsonNode gadget : dashboard.get("gadgets")) {
            if (gadget.get("id").asLong() == gadgetId) {
                tile = gadget;
            }
        }
        assertEquals(SystemGadgetsGenerator.TILE, tile.get("key").asText());
        assertEquals(6, tile.get("layout").get("width").asInt());
        assertEquals(4, tile.get("layout").get("positionX").asInt());
        assertEquals(2, dashboard.get("gadgets").size(), "the introduction gadget of a new dashboard and the tile");

        // The first entry of the owner's last activity must be the dashboard's creation audit; the
        // whole list goes into the failure message.
        JsonNode lastActivity = json(DispatcherCall.api(tomcat, OWNER, "GET", "/lastActivity/audits", null));
        assertEquals("AUDIT_DASHBOARD_CREATED", lastActivity.get(0).get("name").asText(), lastActivity.toString());
    }

    /** The pages' dispatcher: a user without a default view of its own lands on the work list. */
    @Test
    void defaultViewPageOpensTheWorkList(Tomcat tomcat) throws Exception {
        // The request is built for the webapp servlet, with /default.do as the servlet path and an
        // empty path info.
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "GET", "/default.do", "");
        MockHttpServletResponse response = DispatcherCall.call(tomcat, "webapp", request, OWNER);
        assertEquals(200, response.getStatus());
        // Nothing is rendered; the check is on the URL the page dispatcher forwards to.
        assertEquals("/ShowWorkListAction.do", response.getForwardedUrl());
    }

    /** While maintenance mode is on, a page open to all (not one of the login) answers with the maintenance page. */
    @Test
    void maintenancePageOpensInMaintenanceMode(Tomcat tomcat) throws Exception {
        // MaintenanceMode keeps its state in a static field named status, reached by reflection,
        // hence setAccessible; the finally block puts DISABLED back so later tests on the same
        // program are not served the maintenance page.
        Field status = MaintenanceMode.class.getDeclaredField("status");
        status.setAccessible(true);
        status.set(null, MaintenanceMode.Status.ENABLED);
        try {
            // A real HTTP request through the server's connector, on the port it actually bound,
            // so the request takes the program's full path from the connector inward.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:"
                    + tomcat.getConnector().getLocalPort() + "/api/mobile/version").openConnection();
            // Asking for HTML selects the page answer; HttpURLConnection gives no input stream for
            // an error status, so the 503 body is read from the error stream.
            connection.setRequestProperty("Accept", "text/html");
            assertEquals(503, connection.getResponseCode());
            String page = new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            // The maintenance page is recognised by the version identifier it shows.
            assertTrue(page.contains(SystemVersion.getVersionIdentifier()), page);
        } finally {
            status.set(null, MaintenanceMode.Status.DISABLED);
        }
    }

    @Test
    void unknownDashboardGetsTheControllersOwnError(Tomcat tomcat) throws Exception {
        // No dashboard has this id; the answer is 404, with success false in the controller's own
        // JSON body.
        MockHttpServletResponse response = DispatcherCall.api(tomcat, OWNER, "GET", "/dashboards/987654321", null);
        assertEquals(404, response.getStatus());
        assertFalse(json(response).get("success").asBoolean());
    }
}
