/*
 * Calls administration and process endpoints through DispatcherCall, as admin or as users saved on
 * the spot. Answers are passed to the statically imported json when a normal answer is expected,
 * and read by hand when an error status is checked. The tests cover a banner message and its
 * cleaned listing, a user's group and position mappings, stored API authentication configurations,
 * and process creation with its rights and history. Each test's names carry a suffix so that rows
 * from other runs in the shared database do not collide.
 */
package com.valdador.pwfl.web.controller.api;

import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The REST API's administration and process start from the program's start, through the API's DispatcherServlet
 * as a logged-in user: system messages, users' mappings, API authentication configurations, starting a process.
 */
@ExtendWith(StartedTomcat.class)
class AdministrationAndProcessStartApiTest {

    /**
     * Reads the bodies of error answers, which are not passed to json.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * base-36 suffix taken from nanoTime.
     */
    private final String suffix = Long.toString(System.nanoTime(), 36);

    /**
     * The administrator adds a banner (not yet shown to users), which is listed with its text cleaned; one without its text
     * gets the controller's own error.
     */
    @Test
    void administratorAddsSystemMessage(Tomcat tomcat) throws Exception {
        // The text holds a b element and a script element; the listing is expected to keep only
        // the b part.
        String text = "<b>maintenance " + suffix + "</b><script>x()</script>";
        json(DispatcherCall.api(tomcat, "admin", "POST", "/systemMessage",
                "{\"message\":\"" + text + "\",\"messageType\":\"BANNER\",\"enabled\":false}"));
        // Scans up to 1000 rows from the start, and the OR makes any one matching row enough.
        boolean listed = false;
        for (JsonNode row : json(DispatcherCall.api(tomcat, "admin", "GET", "/systemMessage?start=0&limit=1000", null)).get("data")) {
            listed |= row.get("message").asText().equals("<b>maintenance " + suffix + "</b>");
        }
        assertTrue(listed, "the message is listed without its script");

        // The same kind of message without its message field must get 400 and success false.
        MockHttpServletResponse empty = DispatcherCall.api(tomcat, "admin", "POST", "/systemMessage", "{\"messageType\":\"BANNER\"}");
        assertEquals(400, empty.getStatus());
        assertFalse(JSON.readTree(empty.getContentAsString()).get("success").asBoolean());
    }

    /** A user's mappings: its group and its position. */
    @Test
    void administratorListsUsersMappings(Tomcat tomcat) throws Exception {
        // Group, user and position are saved in one transaction, so all three mappings exist when
        // the API reads them.
        String name = "mapped" + suffix;
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            UserGroup group = new UserGroup("team" + suffix);
            session.save(group);
            User user = new User(name, "secret");
            user.getGroups().add(group);
            session.save(user);
            Position position = new Position();
            position.setName("Clerk");
            position.setSymbol("CL" + suffix);
            position.setUser(user);
            session.save(position);
        });
        // The filter names the unique user, so the total must be 1.
        JsonNode mappings = json(DispatcherCall.api(tomcat, "admin", "GET", "/mappings?userName=" + name + "&start=0&limit=10", null));
        assertEquals(1, mappings.get("total").asInt());
        JsonNode user = mappings.get("data").get(0);
        assertEquals("team" + suffix, user.get("groups").get(0).get("name").asText());
        assertEquals("CL" + suffix, user.get("positions").get(0).get("symbol").asText());
    }

    /**
     * Google and Microsoft Graph API configurations are saved and read back, their sign-in address
     * made for the browser; a new default one takes the default from the older; one without its
     * name gets the controller's own error.
     */
    @Test
    void administratorSavesApiAuthenticationConfigurations(Tomcat tomcat) throws Exception {
        // The first configuration has a client id and secret and asks to be the default.
        JsonNode first = json(DispatcherCall.api(tomcat, "admin", "POST", "/authenticationManagement/googleApi",
                "{\"name\":\"drive " + suffix + "\",\"authenticationMethod\":\"OAUTH\",\"defaultConfiguration\":true,"
                        + "\"clientId\":\"client-" + suffix + "\",\"clientSecret\":\"s3cret\"}"));
        // The second also asks to be the default but has no client fields. Reading the first back
        // then shows whether it lost the default.
        json(DispatcherCall.api(tomcat, "admin", "POST", "/authenticationManagement/googleApi",
                "{\"name\":\"drive2 " + suffix + "\",\"authenticationMethod\":\"OAUTH\",\"defaultConfiguration\":true}"));
        // Reads the first configuration back by the id its save answer returned.
        JsonNode read = json(DispatcherCall.api(tomcat, "admin", "GET", "/authenticationManagement/googleApi/" + first.get("id").asText(), null));
        assertEquals("s3cret", read.get("clientSecret").asText());
        assertFalse(read.get("defaultConfiguration").asBoolean(), "the newer configuration is the default");
        // The configuration as read back is posted as the body, and the answer is read as plain
        // text, not JSON.
        String url = DispatcherCall.api(tomcat, "admin", "POST", "/authenticationManagement/googleApi/getOauthUrl", read.toString())
                .getContentAsString();
        assertTrue(url.contains("client_id=client-" + suffix), url);
        // A Google configuration without a name must get 400.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "POST", "/authenticationManagement/googleApi",
                "{\"authenticationMethod\":\"OAUTH\"}").getStatus());

        // An application-permission configuration with short placeholder client, tenant and secret
        // values.
        JsonNode graph = json(DispatcherCall.api(tomcat, "admin", "POST", "/authenticationManagement/microsoftGraphApi",
                "{\"name\":\"graph " + suffix + "\",\"authenticationMethod\":\"APPLICATION_PERMISSIONS\",\"clientId\":\"c\","
                        + "\"tenantId\":\"t\",\"clientSecret\":\"x\"}"));
        // The saved configuration, as returned by the save, is posted to the test endpoint, and
        // success must be true.
        JsonNode test = json(DispatcherCall.api(tomcat, "admin", "POST", "/authenticationManagement/microsoftGraphApi/test", graph.toString()));
        assertTrue(test.get("success").asBoolean(), test.toString());
    }

    /**
     * A user with the right to create processes of a definition starts one with a variable's value;
     * a request without the definition gets the controller's own error, a user without the right is
     * refused; the process's history is read by its starter, not by another user.
     */
    @Test
    void userStartsProcess(Tomcat tomcat) throws Exception {
        // The order package is opened before any create request names it.
        OrderProcess.openPackage();
        String starter = "starter" + suffix;
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(starter, "secret"));
        });
        // The same body is sent first without and then with the create right, so only the right
        // differs between the calls.
        String order = "{\"packageId\":\"form_test\",\"processDefId\":\"order\",\"variables\":{\"amount\":7}}";
        // Without the create right the user gets 403.
        MockHttpServletResponse refused = DispatcherCall.api(tomcat, starter, "POST", "/processes/create", order);
        assertEquals(403, refused.getStatus(), refused.getContentAsString());

        Authorization.addRight("System.Workflow.Processes.Create.order", starter, false);
        JsonNode created = json(DispatcherCall.api(tomcat, starter, "POST", "/processes/create", order));
        // The process id from the answer is looked up through the engine's administration
        // interface to check its definition, requester and variables.
        WfProcess process = Shark.getInstance().getAdminInterface().getExecutionAdministration().getProcess(created.get("processId").asText());
        assertEquals("order", process.getDefinition().getId());
        assertEquals(starter, process.getRequester());
        // Converting through Number accepts whatever numeric type stores 7.
        assertEquals(7L, ((Number) process.process_context().get("amount")).longValue());
        JsonNode history = json(DispatcherCall.api(tomcat, starter, "GET", "/processes/" + process.key() + "/history", null));
        // A fresh process's history holds one entry, its first activity.
        assertEquals(1, history.size(), history.toString());
        assertEquals(process.getActivities().get(0).key(), history.get(0).get("activityId").asText(), history.toString());
        // The clerk user did not start the process, so it is refused its history.
        assertEquals(403, DispatcherCall.api(tomcat, DispatcherCall.clerk(), "GET", "/processes/" + process.key() + "/history", null).getStatus());

        // Leaving out processDefId must give 400 with an answer whose level is error.
        MockHttpServletResponse missing = DispatcherCall.api(tomcat, starter, "POST", "/processes/create", "{\"packageId\":\"form_test\"}");
        assertEquals(400, missing.getStatus());
        assertEquals("error", JSON.readTree(missing.getContentAsString()).get("level").asText(), missing.getContentAsString());
    }
}
