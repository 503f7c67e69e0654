package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/** Accepting the activities of found processes at once (006_com's AcceptAllActivityController) through the dispatcher. */
@ExtendWith(StartedTomcat.class)
class AcceptAllActivityApiTest {

    @Test
    void allActivitiesAreAcceptedOrAnEmptyListIsRefused(Tomcat tomcat) throws Exception {
        String user = "accept" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(user, "secret"));
        });
        WfProcess first = OrderProcess.start(user);
        WfProcess second = OrderProcess.start(user);
        WfActivity firstEnter = first.getActivities().get(0);
        WfActivity secondEnter = second.getActivities().get(0);

        MockHttpServletResponse accepted = DispatcherCall.api(tomcat, user, "POST", "/activities/accept/all",
                "{\"count\":2,\"acceptButtonActionName\":\"accept\",\"processIdActivityIdPairs\":[{\"processId\":\"" + first.key()
                        + "\",\"activityId\":\"" + firstEnter.key() + "\"},{\"processId\":\"" + second.key() + "\",\"activityId\":\""
                        + secondEnter.key() + "\"}]}");
        assertEquals(200, accepted.getStatus(), accepted.getContentAsString(StandardCharsets.UTF_8));
        assertTrue(firstEnter.state().startsWith("closed"), firstEnter.state());
        assertTrue(secondEnter.state().startsWith("closed"), secondEnter.state());

        MockHttpServletResponse refused = DispatcherCall.api(tomcat, user, "POST", "/activities/accept/all",
                "{\"count\":0,\"acceptButtonActionName\":\"accept\",\"processIdActivityIdPairs\":[]}");
        assertEquals(500, refused.getStatus());
        assertTrue(refused.getContentAsString(StandardCharsets.UTF_8).contains("\"success\":false"),
                refused.getContentAsString(StandardCharsets.UTF_8));
    }
}
