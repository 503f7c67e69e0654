/*
 * Tests the distinction API end to end through a started Tomcat. Each request goes through
 * DispatcherCall.api as a named user, its status is asserted, and its body is parsed as JSON.
 * Stored distinctions are also read back directly from the VariableDistinguishService bean, so the
 * assertions check what was persisted rather than only what the API replied. The single test
 * depends on its order: a view is saved, then a distinction is added, read, changed and deleted,
 * then the view's distinctions are replaced in bulk and cleared. A second user is tried and
 * refused at each stage.
 */
package com.valdador.pwfl.web.controller.api.distinction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.VariableDistinguishTable;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/** A search view's distinctions through the API (/distinction), as the dispatcher joins its controller. */
@ExtendWith(StartedTomcat.class)
class DistinctionApiTest {

    /**
     * One mapper parses every response body in this class.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Fails with the server's reply as the message when the status differs, and returns null for
     * an empty body, so callers that only check a status must not use the result.
     */
    private static JsonNode call(Tomcat tomcat, String user, String method, String path, String body, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return content.isEmpty() ? null : JSON.readTree(content);
    }

    /**
     * The nanoTime suffix gives each call its own user name, so the owner and the stranger differ
     * and reruns against the same database do not clash; the user is saved in its own Hibernate
     * transaction.
     */
    private static String newUser() {
        String userName = "distinguisher" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(userName, "secret"));
        });
        return userName;
    }

    /**
     * Builds the body for the variable amount with one GREATER condition; value and
     * backgroundColor are inserted unescaped, so they must hold no quotes. For example,
     * distinction(5, "100", "#ff0000") sends viewId 5 with the condition value "100". NUMBER
     * appears once in this string, which is what the BOGUS replacement below relies on.
     */
    private static String distinction(long viewId, String value, String backgroundColor) {
        return "{\"viewId\":" + viewId + ",\"variableId\":\"amount\",\"variableName\":\"amount\","
                + "\"conditions\":[{\"comparator\":\"GREATER\",\"value\":\"" + value + "\"}],\"displayType\":\"NUMBER\","
                + "\"color\":\"#000000\",\"backgroundColor\":\"" + backgroundColor + "\"}";
    }

    /**
     * Reads the service directly, bypassing the API and its rights checks.
     */
    private static List<VariableDistinguishTable> stored(long viewId) {
        return SpringContext.getBean(VariableDistinguishService.class).getVariableDistinguishTablesForView(viewId);
    }

    /**
     * The owner of a view saved through the search API (its fields kept as the view's variables, saved again) distinguishes
     * its amount, reads it under the name the order's definition gives it,
     * changes and deletes it (a missing one or an unknown display type refused), then replaces the view's distinctions and deletes them all; another user may do
     * none of it.
     */
    @Test
    void aViewsDistinctionIsSavedReadChangedAndDeleted(Tomcat tomcat) throws Exception {
        // The order process is opened first because the view below names the process definition
        // order.
        OrderProcess.openPackage();
        String owner = newUser();
        String view = "{\"name\":\"amounts\",\"searchFormModel\":{\"processVariablesSearchModel\":{\"processDefinitionId\":\"order\","
                + "\"variables\":[{\"id\":\"amount\",\"value\":{\"value\":\"\",\"extraValueSearchModel\":{\"showColumn\":true}}}]}}}";
        // The new view's id is read from the save reply and used in every later body and path.
        long viewId = call(tomcat, owner, "POST", "/search/view/form/save", view, 200).get("viewId").asLong();
        String stranger = newUser();
        // The stranger is refused even before any distinction exists on the view.
        call(tomcat, stranger, "POST", "/distinction/add", distinction(viewId, "100", "#ff0000"), 403);

        call(tomcat, owner, "POST", "/distinction/add", distinction(viewId, "100", "#ff0000"), 200);
        // The only stored distinction gives the id the API calls below address.
        long id = stored(viewId).get(0).getId();
        call(tomcat, owner, "POST", "/search/view/form/save/" + viewId, view, 200);
        JsonNode read = call(tomcat, owner, "GET", "/distinction/" + id, null, 200);
        // The request sent amount, but the read returns Amount, so the name comes from the
        // definition rather than from the stored request.
        assertEquals("Amount", read.get("variableName").asText());
        assertEquals("GREATER", read.get("conditions").get(0).get("comparator").asText());
        assertEquals("100", read.get("conditions").get(0).get("value").asText());
        assertEquals("NUMBER", read.get("displayType").asText());
        assertEquals(viewId, read.get("viewId").asLong());
        call(tomcat, stranger, "GET", "/distinction/" + id, null, 403);

        call(tomcat, owner, "POST", "/distinction/change/" + id, distinction(viewId, "200", "#00ff00"), 200);
        assertEquals("#00ff00", call(tomcat, owner, "GET", "/distinction/" + id, null, 200).get("backgroundColor").asText());
        call(tomcat, stranger, "DELETE", "/distinction/" + id, null, 403);
        call(tomcat, owner, "DELETE", "/distinction/" + id, null, 200);
        assertEquals(List.of(), stored(viewId));
        // Once deleted, the same id is answered with 404 on change, not 403.
        call(tomcat, owner, "POST", "/distinction/change/" + id, distinction(viewId, "3", "#000000"), 404);
        call(tomcat, owner, "POST", "/distinction/add", distinction(viewId, "3", "#000000").replace("NUMBER", "BOGUS"), 400);

        // The viewId travels as a query parameter, and the body is an array of two distinctions.
        call(tomcat, owner, "PUT", "/distinction/replace?viewId=" + viewId,
                "[" + distinction(viewId, "1", "#ffffff") + "," + distinction(viewId, "2", "#eeeeee") + "]", 200);
        // getVariableValue holds each distinction's conditions as a JSON array string, and the
        // list keeps the order in which they were sent.
        assertEquals(List.of("[{\"comparator\":\"GREATER\",\"value\":\"1\"}]", "[{\"comparator\":\"GREATER\",\"value\":\"2\"}]"),
                stored(viewId).stream().map(VariableDistinguishTable::getVariableValue).toList());
        call(tomcat, stranger, "DELETE", "/distinction/all?viewId=" + viewId, null, 403);
        call(tomcat, owner, "DELETE", "/distinction/all?viewId=" + viewId, null, 200);
        assertEquals(List.of(), stored(viewId));
    }
}
