/*
 * Drives the advanced process search through the api-servlet, where state lives in one
 * HttpSession. searchFor caches a search form under id s1 in a new session, and every later call
 * passes that same session so it reaches the cache. Results are then read page by page, exported
 * as CSV, or counted with POST /cache/s1 before a bulk abort, suspend or resume. The tests show
 * that a second abort without a new count is refused. Each test makes its own user and a random
 * amount, so processes from other runs do not match.
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The advanced process search through the API (/search/advance): a search form cached in the
 * session under its id, then its results page by page.
 */
@ExtendWith(StartedTomcat.class)
class AdvanceProcessSearchApiTest {

    /**
     * One shared mapper reads every JSON reply.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** A call in the session (a new one for null), as the user. */
    private static MockHttpServletResponse call(Tomcat tomcat, HttpSession session, String user, String method, String path,
            String body) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, method, "/api", path);
        // With a null session, the request keeps whatever session DispatcherCall gave it.
        if (session != null) {
            request.setSession(session);
        }
        request.addHeader("Accept", "application/json");
        if (body != null) {
            request.setContentType("application/json");
            request.setContent(body.getBytes(StandardCharsets.UTF_8));
        }
        MockHttpServletResponse response = DispatcherCall.call(tomcat, "api-servlet", request, user);
        // The reply's bytes are decoded as UTF-8 when getContentAsString reads them.
        response.setCharacterEncoding("UTF-8");
        return response;
    }

    /** A new user who may view orders. */
    private static String newUser() {
        String user = "searcher" + System.nanoTime();
        // The user row is saved inside TransactionWrapper's Hibernate transaction.
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(user, "secret"));
        });
        // The user's only right is viewing order processes, given as a user right because the
        // group flag is false.
        Authorization.addRight("System.Workflow.Processes.view.order", user, false);
        return user;
    }

    /** A new session whose search s1 finds the orders of that amount, with the amount's column. */
    private static HttpSession searchFor(Tomcat tomcat, String user, long amount) throws Exception {
        // The form finds order processes whose amount equals the value. Setting showColumn to true
        // adds an "amount" column to the results.
        String form = "{\"processVariablesSearchModel\":{\"processDefinitionId\":\"order\",\"variables\":[{\"id\":\"amount\","
                + "\"name\":\"Amount\",\"value\":{\"value\":\"" + amount + "\",\"extraValueSearchModel\":{\"showColumn\":true}}}]}}";
        // The form travels Base64-encoded inside the cache body, with no distinctions and no
        // result actions.
        String cached = "{\"encodedSearchForm\":\"" + Base64.getEncoder().encodeToString(form.getBytes(StandardCharsets.UTF_8))
                + "\",\"distinctions\":[],\"searchResultActions\":{}}";
        // getSession on a fresh request gives the session that holds the cache for every later
        // call.
        HttpSession session = DispatcherCall.request(tomcat, "GET", "/api", "/search").getSession();
        // overrideCache=true lets s1 be stored even if the session already holds it.
        MockHttpServletResponse stored = call(tomcat, session, user, "POST", "/search/advance/form/cache?searchId=s1&overrideCache=true", cached);
        assertEquals(200, stored.getStatus(), stored.getContentAsString());
        assertEquals(true, JSON.readTree(stored.getContentAsString()).get("renderResults").asBoolean());
        return session;
    }

    /** Orders started by a user are found by their amount: the two of that amount, with their amount's column and the results' menu, exported as CSV, then aborted together (once: the found ones are forgotten after); a search not cached and a view that does not exist are refused. */
    @Test
    void processesAreFoundByAVariable(Tomcat tomcat) throws Exception {
        String user = newUser();
        // The amount varies between runs, so a nanoTime of 123456789012 gives 456789012.
        long amount = System.nanoTime() % 1_000_000_000L;
        WfProcess first = OrderProcess.start(user);
        first.set_process_context(Map.of("amount", amount));
        WfProcess second = OrderProcess.start(user);
        second.set_process_context(Map.of("amount", amount));
        // This third process has amount + 1, so it must not be found and the total stays at 2.
        OrderProcess.start(user).set_process_context(Map.of("amount", amount + 1));
        HttpSession session = searchFor(tomcat, user, amount);

        MockHttpServletResponse found = call(tomcat, session, user, "GET", "/search/advance/s1?start=0&limit=10&appendWizards=true", null);
        assertEquals(200, found.getStatus(), found.getContentAsString());
        JsonNode results = JSON.readTree(found.getContentAsString());
        assertEquals(2, results.get("total").asInt());
        // No menu items are returned, even though appendWizards is true.
        assertEquals(0, results.get("menuItems").size());
        // This maps each found processId to the value in its "amount" cell.
        Map<String, String> amounts = new HashMap<>();
        for (JsonNode row : results.get("data")) {
            for (JsonNode cell : row.get("values")) {
                if ("amount".equals(cell.get("columnId").asText())) {
                    amounts.put(row.get("processId").asText(), cell.get("value").asText());
                }
            }
        }
        // The map must hold exactly the two started processes' keys, each with the amount as text.
        assertEquals(Map.of(first.key(), String.valueOf(amount), second.key(), String.valueOf(amount)), amounts);

        MockHttpServletResponse exported = call(tomcat, session, user, "GET", "/search/advance/s1/export/csv", null);
        assertEquals(200, exported.getStatus(), exported.getContentAsString());
        // The CSV header is the variable's name, "Amount", and each row ends with CRLF.
        assertEquals("Amount\r\n" + amount + "\r\n" + amount + "\r\n", exported.getContentAsString());

        // The count comes before the bulk abort; here it reports the two found processes.
        MockHttpServletResponse counted = call(tomcat, session, user, "POST", "/search/advance/cache/s1", null);
        assertEquals("2", counted.getContentAsString());
        MockHttpServletResponse aborted = call(tomcat, session, user, "PATCH", "/search/advance/processes/abort/s1", null);
        assertEquals(200, aborted.getStatus(), aborted.getContentAsString());
        // Both processes end in a "closed" state.
        assertTrue(first.state().startsWith("closed") && second.state().startsWith("closed"), first.state() + " " + second.state());
        // A second abort on s1 without a new count gets 400.
        assertEquals(400, call(tomcat, session, user, "PATCH", "/search/advance/processes/abort/s1", null).getStatus());

        // s2 was never cached, and view 999999999 is assumed not to exist, so both are refused.
        for (String refusedPath : new String[] { "/search/advance/s2?start=0&limit=10", "/search/advance/s1/view/999999999?start=0&limit=10" }) {
            MockHttpServletResponse refused = call(tomcat, session, user, "GET", refusedPath, null);
            assertEquals(400, refused.getStatus(), refused.getContentAsString());
            assertEquals(false, JSON.readTree(refused.getContentAsString()).get("success").asBoolean());
        }
    }

    /** The open activities of the found processes are suspended together, then resumed together. */
    @Test
    void foundActivitiesAreSuspendedAndResumed(Tomcat tomcat) throws Exception {
        String user = newUser();
        long amount = System.nanoTime() % 1_000_000_000L;
        List<WfActivity> activities = new ArrayList<>();
        // Each of the two processes gets the amount, and its first activity is kept for the state
        // checks.
        for (int i = 0; i < 2; i++) {
            WfProcess process = OrderProcess.start(user);
            process.set_process_context(Map.of("amount", amount));
            activities.add(process.getActivities().get(0));
        }
        HttpSession session = searchFor(tomcat, user, amount);

        // Suspend runs before resume, and each round counts s1 again before its bulk call.
        for (String operation : new String[] { "suspend", "resume" }) {
            assertEquals("2", call(tomcat, session, user, "POST", "/search/advance/cache/s1", null).getContentAsString());
            MockHttpServletResponse done = call(tomcat, session, user, "PATCH", "/search/advance/activities/" + operation + "/s1", null);
            assertEquals(200, done.getStatus(), done.getContentAsString());
            for (WfActivity activity : activities) {
                assertEquals(operation.equals("suspend") ? "open.not_running.suspended" : "open.running", activity.state(), done.getContentAsString());
            }
        }
    }

    /** The total counts every process found, also past the four pages the first one fetches. */
    @Test
    void theTotalCountsAllTheFoundProcesses(Tomcat tomcat) throws Exception {
        String user = newUser();
        long amount = System.nanoTime() % 1_000_000_000L;
        // With five matches and limit=1, the four pages fetched first hold only four rows, so a
        // total of 5 shows that the count goes past them.
        for (int i = 0; i < 5; i++) {
            OrderProcess.start(user).set_process_context(Map.of("amount", amount));
        }
        HttpSession session = searchFor(tomcat, user, amount);

        MockHttpServletResponse found = call(tomcat, session, user, "GET", "/search/advance/s1?start=0&limit=1", null);
        assertEquals(200, found.getStatus(), found.getContentAsString());
        assertEquals(5, JSON.readTree(found.getContentAsString()).get("total").asInt());
    }
}
