/*
 * Saves a search view as the clerk with a form that filters on the process name "Order" shown at
 * column position 1. The view is then read back by its id to check the form, the PRIVATE view type
 * and the acceptManyTasks flag. Saving over an id with no view behind it must fail with 400 and
 * success false.
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The advanced search's saved views through the API (/search/view/form).
 */
@ExtendWith(StartedTomcat.class)
class SearchViewApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Adds the user only when no row with that userName exists, so the fixed name "clerk" can be
     * reused across tests and runs. It returns the same name.
     */
    private static String user(String userName) {
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            if (session.createQuery("from User where userName = :name").setParameter("name", userName).list().isEmpty()) {
                session.save(new User(userName, "secret"));
            }
        });
        return userName;
    }

    /** A view saved with its form is read back with that form, as the user's own; saving over a view that does not exist is refused. */
    @Test
    void aSavedViewIsReadBack(Tomcat tomcat) throws Exception {
        String clerk = user("clerk");
        // Only the process-name field of the form is filled, and it is shown as a column at
        // position 1.
        String view = "{\"name\":\"Orders\",\"acceptManyTasks\":true,\"searchFormModel\":{\"processDetailsSearchModel\":"
                + "{\"name\":{\"value\":\"Order\",\"extraValueSearchModel\":{\"showColumn\":true,\"position\":1}}}}}";
        MockHttpServletResponse saved = DispatcherCall.api(tomcat, clerk, "POST", "/search/view/form/save", view);
        assertEquals(200, saved.getStatus(), saved.getContentAsString());
        // The id to read back comes from the save reply.
        long viewId = JSON.readTree(saved.getContentAsString()).get("viewId").asLong();

        MockHttpServletResponse read = DispatcherCall.api(tomcat, clerk, "GET", "/search/view/form/" + viewId, null);
        assertEquals(200, read.getStatus(), read.getContentAsString());
        JsonNode searchView = JSON.readTree(read.getContentAsString());
        // The reply nests the form under searchFormModelDto, while the request sent it as
        // searchFormModel.
        JsonNode name = searchView.get("searchFormModelDto").get("processDetailsSearchModel").get("name");
        assertEquals("Order", name.get("value").asText());
        assertEquals(1, name.get("extraValueSearchModel").get("position").asInt());
        // The request sent no view type, and the view comes back as PRIVATE.
        assertEquals("PRIVATE", searchView.get("viewType").asText());
        assertEquals(true, searchView.get("acceptManyTasks").asBoolean());

        // viewId + 100000 is assumed to have no view, so saving over it is refused.
        MockHttpServletResponse refused = DispatcherCall.api(tomcat, clerk, "POST", "/search/view/form/save/" + (viewId + 100000), view);
        assertEquals(400, refused.getStatus(), refused.getContentAsString());
        assertEquals(false, JSON.readTree(refused.getContentAsString()).get("success").asBoolean());
    }
}
