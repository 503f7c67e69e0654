/*
 * Starts an order process through OrderProcess for a clerk and reads the process's activity
 * assignments through DispatcherCall in the started Tomcat. It compares the first row with the
 * process's first activity and its assignee logins. A second call, made by a fresh user, checks
 * that such a user gets an empty body. user() makes users on demand inside a Hibernate
 * transaction.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Who a process's activities are assigned to, through the API (/activity/assignments).
 */
@ExtendWith(StartedTomcat.class)
class ActivityAssignmentsApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Looks the name up first and saves only when absent, so the fixed "clerk" can be reused
     * across tests and runs without a duplicate insert. It returns the name so it can be passed
     * inline.
     */
    private static String user(String userName) {
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            if (session.createQuery("from User where userName = :name").setParameter("name", userName).list().isEmpty()) {
                session.save(new User(userName, "secret"));
            }
        });
        return userName;
    }

    /** The clerk the order's first activity is assigned to sees it with its assignee; a user with no part in the process gets nothing. */
    @Test
    void aProcesssAssignmentsAreListed(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start(user("clerk"));
        // orderBy=activityName fixes the row order, so data[0] is the same row on every call.
        String path = "/activity/assignments?processId=" + process.key() + "&orderBy=activityName";
        MockHttpServletResponse listed = DispatcherCall.api(tomcat, "clerk", "GET", path, null);
        assertEquals(200, listed.getStatus(), listed.getContentAsString());
        JsonNode assignment = JSON.readTree(listed.getContentAsString()).get("data").get(0);
        assertEquals(process.getActivities().get(0).key(), assignment.get("activityId").asText());
        assertEquals("[\"clerk\"]", assignment.get("assigneesLogins").toString());

        // A user with no part in the process gets an empty body, not an empty JSON list; the
        // status is not checked.
        assertEquals("", DispatcherCall.api(tomcat, user("outsider" + System.nanoTime()), "GET", path, null).getContentAsString());
    }
}
