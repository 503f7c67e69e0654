/*
 * Exercises the notification manager servlet for a freshly saved user, with the action picked by
 * the type parameter. The unconfirmed action gives a count and a failure flag, list pages the
 * notifications by start and limit, and latest gives the recent ones with their ids. The confirm,
 * delete and delete_all actions act on them. Two notifications, one a failure, are added through
 * NotificationManager first. Confirming the failed one must lower the unconfirmed count and clear
 * the failure flag, and a delete must only work for the notification's own user.
 */
package com.talrarex.servlet.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.notifications.Notification;
import com.talrarex.util.notifications.NotificationManager;
import com.talrarex.util.notifications.NotificationReceiver;
import com.talrarex.util.notifications.NotificationReceiverType;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A user's notifications through NotificationManagerServlet (web.xml): counted, listed, confirmed and deleted.
 */
@ExtendWith(StartedTomcat.class)
class NotificationManagerServletTest {

    private static JsonNode post(Tomcat tomcat, String user, String... parameters) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST",
                "/com.talrarex.servlet.notifications.NotificationManagerServlet.customServlet", "");
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        String answer = DispatcherCall.call(tomcat, "NotificationManagerServlet", request, user).getContentAsString();
        // An empty body becomes null, so actions whose answer is ignored need not return JSON.
        return answer.isEmpty() ? null : new ObjectMapper().readTree(answer);
    }

    /** The unconfirmed failure is told until it is confirmed; another user's notification is not the user's to delete. */
    @Test
    void aUsersNotificationsAreListedConfirmedAndDeleted(Tomcat tomcat) throws Exception {
        String user = "nt" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(user, "secret"));
        });
        // One notification that is a success and one that is a failure, both addressed to the new
        // user; only the failure's message is failed.
        for (boolean failure : new boolean[] {false, true}) {
            Notification notification = new Notification();
            notification.setSender("admin");
            notification.setMessage(failure ? "failed" : "done");
            notification.setFailure(failure);
            NotificationManager.add(notification, new NotificationReceiver(NotificationReceiverType.USER, user));
        }
        JsonNode unconfirmed = post(tomcat, user, "type", "unconfirmed");
        // Both are unconfirmed, and the failure among them sets the flag.
        assertEquals(2, unconfirmed.get("count").asInt());
        assertEquals(true, unconfirmed.get("failure").asBoolean());

        JsonNode list = post(tomcat, user, "type", "list", "start", "0", "limit", "1");
        assertEquals(2, list.get("totalCount").asInt());
        // The total counts every notification while the page holds at most limit records.
        assertEquals(1, list.get("records").size());
        String failed = null;
        // Keeps the id of the notification whose message is failed; the others leave the value as
        // it was.
        for (JsonNode toast : post(tomcat, user, "type", "latest")) {
            failed = "failed".equals(toast.get("message").asText()) ? toast.get("id").asText() : failed;
        }

        post(tomcat, user, "type", "confirm", "id", failed);
        unconfirmed = post(tomcat, user, "type", "unconfirmed");
        // Confirming lowers the unconfirmed count from 2 to 1, and the flag drops because the one
        // left is the done notification.
        assertEquals(1, unconfirmed.get("count").asInt());
        assertEquals(false, unconfirmed.get("failure").asBoolean());

        post(tomcat, "admin", "type", "delete", "id", failed);
        // The admin's delete of the user's notification leaves both in place, and the confirmed
        // one still counts in the list.
        assertEquals(2, post(tomcat, user, "type", "list", "start", "0", "limit", "10").get("totalCount").asInt());
        post(tomcat, user, "type", "delete_all");
        // delete_all removes all of the user's notifications, confirmed or not.
        assertEquals(0, post(tomcat, user, "type", "list", "start", "0", "limit", "10").get("totalCount").asInt());
    }
}
