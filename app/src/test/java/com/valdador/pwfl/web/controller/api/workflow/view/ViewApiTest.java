/*
 * Drives the users' search-view API through the dispatcher of a started Tomcat, with each request
 * sent as a named user. The helper call checks the status, json parses a 200 reply, save stores a
 * view and returns its id, and names reads the names of a view list in order. The first test
 * saves, lists, publishes, renames and deletes views. The second test shares a view with another
 * user, checks who may read it, and lists the distinctions added to its one variable.
 */
package com.valdador.pwfl.web.controller.api.workflow.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.StreamSupport;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/** The users' search views through the API (/view), as the dispatcher joins ViewController. */
@ExtendWith(StartedTomcat.class)
class ViewApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Asserts the expected status with the reply's body as the failure message, so a wrong status
     * shows what the server answered; returns the response so callers can read its body.
     */
    private static MockHttpServletResponse call(Tomcat tomcat, String user, String method, String path, String body, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, path, body);
        assertEquals(status, response.getStatus(), response.getContentAsString(StandardCharsets.UTF_8));
        return response;
    }

    /**
     * Only for calls that must succeed: any status other than 200 fails in call before the body is
     * parsed.
     */
    private static JsonNode json(Tomcat tomcat, String user, String method, String path, String body) throws Exception {
        return JSON.readTree(call(tomcat, user, method, path, body, 200).getContentAsString(StandardCharsets.UTF_8));
    }

    private static long save(Tomcat tomcat, String user, String name) throws Exception {
        // Saves a view of process definition order with a single variable, id amount and label
        // Amount, shown as a column with an empty search value; the distinction test later refers
        // to that variable id.
        String view = "{\"name\":\"" + name + "\",\"searchFormModel\":{\"processVariablesSearchModel\":{\"processDefinitionId\":\"order\","
                + "\"variables\":[{\"id\":\"amount\",\"name\":\"Amount\",\"value\":{\"value\":\"\",\"extraValueSearchModel\":{\"showColumn\":true}}}]}}}";
        return json(tomcat, user, "POST", "/search/view/form/save", view).get("viewId").asLong();
    }

    private static List<String> names(JsonNode views) {
        // Keeps the array's order, so the exact-list assertions depend on the order in which the
        // server lists the views.
        return StreamSupport.stream(views.spliterator(), false).map(view -> view.get("name").asText()).toList();
    }

    /** Two views a user saves are his; one made public is listed for another user; one is renamed, the other deleted. */
    @Test
    void aUsersViewsAreListedChangedAndDeleted(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        // The test treats each clerk() result as a separate user: later calls for a fresh clerk
        // must see only public views, or be refused a view.
        String owner = DispatcherCall.clerk();
        long first = save(tomcat, owner, "first");
        long second = save(tomcat, owner, "second");
        // Expects the views in the order they were saved.
        assertEquals(List.of("first", "second"), names(json(tomcat, owner, "GET", "/view/myViews", null)));

        // The access level is changed in the database directly, not through the API; the view is
        // looked up by its id as text.
        DBManagement dbm = new DBManagement();
        UserSearchViewTable view = dbm.getUserSearchView(String.valueOf(first));
        view.setAccessLevel("public");
        dbm.changeUserSearchView(view);
        // Checks with contains rather than equals, so public views of other users in the database
        // don't fail it.
        assertTrue(names(json(tomcat, DispatcherCall.clerk(), "GET", "/view/public", null)).contains("first"));

        call(tomcat, owner, "PATCH", "/view/myViews/" + first, "{\"name\":\"renamed\",\"description\":\"d\"}", 200);
        call(tomcat, owner, "DELETE", "/view/myViews/" + second, null, 200);
        // Only the renamed view is left, so the rename kept the first view's id and the delete
        // removed the second.
        assertEquals(List.of("renamed"), names(json(tomcat, owner, "GET", "/view/myViews", null)));
        // A view deleted a moment ago is not found: the PATCH gets 404, not 200.
        call(tomcat, owner, "PATCH", "/view/myViews/" + second, "{\"name\":\"gone\"}", 404);
    }

    /**
     * A protection is added to a view (twice refused), changed, listed and exported; a user it does not name is refused the
     * view; the view's variables, two distinctions of one, are listed with their distinctions' conditions.
     */
    @Test
    void aViewsProtectionsAndDistinctions(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        String owner = DispatcherCall.clerk();
        String colleague = DispatcherCall.clerk();
        long viewId = save(tomcat, owner, "shared");
        // isGroup goes as the text false, not a JSON boolean; the colleague gets PREVIEW access to
        // the view.
        String protection = "{\"viewId\":" + viewId + ",\"shareUserId\":\"" + colleague + "\",\"isGroup\":\"false\",\"permissionLevel\":\"PREVIEW\"}";
        call(tomcat, owner, "POST", "/view/myViews/" + viewId + "/protections", protection, 200);
        // The same user added again to the same view is refused with 409.
        call(tomcat, owner, "POST", "/view/myViews/" + viewId + "/protections", protection, 409);
        // Takes the id of the first protection on the first page (start 0, limit 10), the only one
        // added.
        long protectionId = json(tomcat, owner, "GET", "/view/myViews/" + viewId + "/protections?start=0&limit=10", null)
                .get("data").get(0).get("id").asLong();
        call(tomcat, owner, "PATCH", "/view/myViews/" + viewId + "/protections/" + protectionId,
                protection.replace("{", "{\"id\":" + protectionId + ",").replace("PREVIEW", "EDIT"), 200);
        JsonNode listed = json(tomcat, owner, "GET", "/view/myViews/" + viewId + "/protections?start=0&limit=10", null);
        assertEquals("EDIT", listed.get("data").get(0).get("permissionLevel").asText());
        // The CSV export lists the protection by the colleague's user id.
        assertTrue(call(tomcat, owner, "GET", "/view/myViews/" + viewId + "/protections/export/csv", null, 200)
                .getContentAsString(StandardCharsets.UTF_8).contains(colleague));
        // The colleague named in the protection can read the view.
        assertEquals("shared", json(tomcat, colleague, "GET", "/view/" + viewId, null).get("name").asText());
        // A fresh clerk that no protection names gets 403.
        call(tomcat, DispatcherCall.clerk(), "GET", "/view/" + viewId, null, 403);

        // One distinction on amount with two conditions, above 100 and below 500; the second
        // distinction has a single condition.
        call(tomcat, owner, "POST", "/distinction/add", "{\"viewId\":" + viewId + ",\"variableId\":\"amount\",\"conditions\":["
                + "{\"comparator\":\"GREATER\",\"value\":\"100\"},{\"comparator\":\"LESS\",\"value\":\"500\"}],\"color\":\"#ff0000\"}", 200);
        call(tomcat, owner, "POST", "/distinction/add", "{\"viewId\":" + viewId + ",\"variableId\":\"amount\",\"conditions\":["
                + "{\"comparator\":\"GREATER\",\"value\":\"900\"}],\"color\":\"#00ff00\"}", 200);
        // Lists one row per distinction, so the single variable appears twice.
        JsonNode variables = json(tomcat, owner, "GET", "/view/myViews/" + viewId + "/variables?start=0&limit=10", null).get("data");
        assertEquals(2, variables.size());
        JsonNode variable = variables.get(0);
        assertEquals("Amount", variable.get("variableName").asText());
        // Each condition shows as its comparator's sign, a space and its value, joined by [/br]:
        // GREATER 100 and LESS 500 give "> 100[/br]< 500".
        assertEquals("> 100[/br]< 500", variable.get("variableValue").asText());
        // The conditions keep the order they were sent in: the second one is LESS.
        assertEquals("LESS", variable.get("conditionDtoList").get(1).get("comparator").asText());
    }
}
