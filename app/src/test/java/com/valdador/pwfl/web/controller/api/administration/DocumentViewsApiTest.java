package com.valdador.pwfl.web.controller.api.administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.documentViews.DocumentViewsMethods;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A process definition's document views through the API (processes/definition/{id}/document/views)
 * as the administrator: added, listed with their names, changed, read by the task's form, deleted.
 */
@ExtendWith(StartedTomcat.class)
class DocumentViewsApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static JsonNode call(Tomcat tomcat, String user, String method, String path, String body, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, "/processes/definition/order/document/views" + path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return content.isEmpty() ? null : JSON.readTree(content);
    }

    private static String view(String name, String showOn) {
        return "{\"documentViewName\":\"" + name + "\",\"taskDefId\":\"enter\",\"descending\":true,\"amount\":3,\"regex\":\"pdf$\","
                + "\"showOn\":\"" + showOn + "\",\"displayByOffice365\":false,\"displayByGoogleDocs\":false}";
    }

    @Test
    void documentViewAddedListedChangedAndDeleted(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        String name = "dv" + System.nanoTime();
        call(tomcat, "admin", "POST", "", view(name, "SHOW_FORM"), 201);
        JsonNode listed = null;
        for (JsonNode row : call(tomcat, "admin", "GET", "?limit=1000", null, 200).get("data")) {
            listed = name.equals(row.get("documentViewName").asText()) ? row : listed;
        }
        long id = listed.get("id").asLong();
        assertEquals("SHOW_FORM", listed.get("showOn").asText());
        assertEquals("3", listed.get("amount").asText());
        assertTrue(DocumentViewsMethods.getDocumentViewForCurrentTask("order", "enter", "anyone").stream()
                .anyMatch(view -> view.getId() == id));

        call(tomcat, "admin", "PATCH", "/" + id, view(name + "h", "SHOW_HISTORY"), 200);
        assertTrue(DocumentViewsMethods.getDocumentViewForCurrentTask("order", "enter", "anyone").stream()
                .noneMatch(view -> view.getId() == id));
        call(tomcat, "admin", "DELETE", "?id=" + id, null, 200);
        call(tomcat, "admin", "PATCH", "/" + id, view(name, "SHOW_FORM"), 404);
    }

    /** Only an administrator changes the views; a view of another definition is not deleted through this one's path. */
    @Test
    void otherUsersAndOtherDefinitionsAreRefused(Tomcat tomcat) throws Exception {
        String clerk = "clerk" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(clerk, "secret"));
        });
        call(tomcat, clerk, "POST", "", view("refused", "SHOW_ALL"), 403);
        call(tomcat, "admin", "POST", "", view("kept" + System.nanoTime(), "SHOW_ALL"), 201);
        long id = call(tomcat, "admin", "GET", "?limit=1&sortBy=id&sortDirection=DESC", null, 200).get("data").get(0).get("id").asLong();
        MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", "DELETE", "/processes/definition/other/document/views?id=" + id, null);
        assertEquals(404, response.getStatus());
    }
}
