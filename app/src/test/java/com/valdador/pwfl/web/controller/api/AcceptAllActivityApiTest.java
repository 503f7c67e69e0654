/*
 * Runs the accept-all endpoints through the API dispatcher as a freshly saved user. In the first
 * test two order processes are started and their first activities are accepted in one POST, after
 * which an empty list is refused. In the second test a private saved view is stored with field
 * rows for the definition and an amount, and a search form is cached in the request's session
 * under the key the path names. The view's listing must then return only the process whose amount
 * matches. viewField builds one field row of such a view.
 */
package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.support.form.cache.SearchFormCache;
import com.valdador.pwfl.web.support.form.cache.SearchFormCachedItem;
import com.valdador.pwfl.web.support.form.cache.SearchResultActions;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Accepting the activities of found processes, or of a saved view's, at once (006_com's AcceptAllActivityController) through the dispatcher. */
@ExtendWith(StartedTomcat.class)
class AcceptAllActivityApiTest {

    @Test
    void allActivitiesAreAcceptedOrAnEmptyListIsRefused(Tomcat tomcat) throws Exception {
        // Each run gets a new user name, so no earlier rows or rights apply to it.
        String user = "accept" + System.nanoTime();
        // The user is committed in its own transaction before it starts processes or calls the
        // API.
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(user, "secret"));
        });
        WfProcess first = OrderProcess.start(user);
        WfProcess second = OrderProcess.start(user);
        // The first activity of each process is the one the request below accepts.
        WfActivity firstEnter = first.getActivities().get(0);
        WfActivity secondEnter = second.getActivities().get(0);

        // The count matches the two pairs sent, and each pair joins a process key with that
        // process's activity key.
        MockHttpServletResponse accepted = DispatcherCall.api(tomcat, user, "POST", "/activities/accept/all",
                "{\"count\":2,\"acceptButtonActionName\":\"accept\",\"processIdActivityIdPairs\":[{\"processId\":\"" + first.key()
                        + "\",\"activityId\":\"" + firstEnter.key() + "\"},{\"processId\":\"" + second.key() + "\",\"activityId\":\""
                        + secondEnter.key() + "\"}]}");
        assertEquals(200, accepted.getStatus(), accepted.getContentAsString(StandardCharsets.UTF_8));
        // Only the state prefix is checked, so any closed substate passes.
        assertTrue(firstEnter.state().startsWith("closed"), firstEnter.state());
        assertTrue(secondEnter.state().startsWith("closed"), secondEnter.state());

        // Count 0 with an empty pair list is the input that must be refused.
        MockHttpServletResponse refused = DispatcherCall.api(tomcat, user, "POST", "/activities/accept/all",
                "{\"count\":0,\"acceptButtonActionName\":\"accept\",\"processIdActivityIdPairs\":[]}");
        // The refusal is a 500 whose JSON body carries success false.
        assertEquals(500, refused.getStatus());
        assertTrue(refused.getContentAsString(StandardCharsets.UTF_8).contains("\"success\":false"),
                refused.getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * The view id is stored as a string on the field row.
     */
    private static AdvanceSearchVariableTable viewField(long viewId, String name, String value) {
        AdvanceSearchVariableTable field = new AdvanceSearchVariableTable();
        field.setViewid(String.valueOf(viewId));
        field.setName(name);
        field.setValue(value);
        return field;
    }

    /** The activities of a saved view's processes, narrowed by the cached search form, listed for accepting them at once. */
    @Test
    void aViewsActivitiesAreListedForAcceptance(Tomcat tomcat) throws Exception {
        String user = "accept" + System.nanoTime();
        // The amount is taken below one billion from the clock, so only the process given it here
        // can match the view's amount field.
        long amount = System.nanoTime() % 1_000_000_000L;
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(user, "secret"));
        });
        // Gives the user the view right on order processes before the listing runs.
        Authorization.addRight("System.Workflow.Processes.view.order", user, false);
        WfProcess found = OrderProcess.start(user);
        // Only the first process gets the amount, and the second is started without it. Of the two
        // order processes, the view's amount field should leave exactly one.
        found.set_process_context(Map.of("amount", amount));
        OrderProcess.start(user);
        // The returned id ties the field rows and the request path to this view.
        long viewId = new DBManagement().addUserSearchView(new UserSearchViewTable("v" + amount, "", "private", "process", user, ""));
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(viewField(viewId, "procDefId", "order"));
            session.save(viewField(viewId, "amount", String.valueOf(amount)));
        });

        // The request is only built here, and its path ends with the search key s1.
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "GET", "/api", "/activities/accept/view/" + viewId + "/search/s1");
        request.addHeader("Accept", "application/json");
        // The form is cached in the same request's session under s1 before the call, so the
        // controller finds it. The form is an empty JSON object in Base64, with no columns and all
        // three actions off.
        SpringContext.getBean(SearchFormCache.class).cacheSearchForm(request.getSession(), "s1", new SearchFormCachedItem(
                Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8)), List.of(), new SearchResultActions(false, false, false)));
        // The prepared request, with its session and Accept header, is sent to api-servlet as the
        // user.
        MockHttpServletResponse listed = DispatcherCall.call(tomcat, "api-servlet", request, user);
        String content = listed.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(200, listed.getStatus(), content);
        JsonNode pairs = new ObjectMapper().readTree(content).get("processIdActivityIdPairs");
        // One pair, because only one of the user's order processes carries the view's amount.
        assertEquals(1, pairs.size(), content);
        assertEquals(found.key(), pairs.get(0).get("processId").asText());
        assertEquals(found.getActivities().get(0).key(), pairs.get(0).get("activityId").asText());
    }
}
