/*
 * Drives the API through the dispatcher of a started Tomcat to check what users' saved search
 * views expose. It covers the views and activities of the order process as an administrator sees
 * them, and a calendar built on a view. Helpers make a uniquely named user and store a private
 * process view whose query names one process definition. They also call an endpoint, asserting its
 * status and parsing its JSON. The calendar test depends on its order of steps: processes are
 * started and the calendar made before access is checked, first without the view right, then with
 * it, then through a share.
 */
package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * What the API reads of the users' search views through the dispatcher as web.xml joins it: the
 * summaries of a view of one process definition, and a view calendar.
 */
@ExtendWith(StartedTomcat.class)
class ViewsApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Decodes the body as UTF-8 and passes it as the assertion message, so a wrong status shows
     * the server's reply; an empty body gives null, so calls made only for their status parse
     * nothing.
     */
    private static JsonNode call(Tomcat tomcat, String user, String method, String path, String body, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return content.isEmpty() ? null : JSON.readTree(content);
    }

    /**
     * The nanoTime suffix keeps each created user distinct across calls and runs; the user is
     * saved through a Hibernate session before its name is returned, so the API can find it.
     */
    private static String user() {
        String userName = "views" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(userName, "secret"));
        });
        return userName;
    }

    /**
     * The query string's procDefId is what ties the view to one process definition; the stored
     * view's generated id is returned.
     */
    private static long view(String owner, String processDefId) {
        return new DBManagement().addUserSearchView(new UserSearchViewTable("v" + System.nanoTime(), "", "private", "process", owner,
                "searchResult=processes&procDefId=" + processDefId));
    }

    /** The views of one process definition, and its activities, for an administrator alone. */
    @Test
    void summaryListsAViewOfOneProcessWithItsActivities(Tomcat tomcat) throws Exception {
        // Opening the package makes the definition "order" known, whose two activities are
        // asserted below.
        OrderProcess.openPackage();
        long viewId = view("admin", "order");
        // A view with an empty query names no definition, so the summary must leave it out.
        long noProcess = new DBManagement().addUserSearchView(new UserSearchViewTable("none", "", "private", "process", "admin", ""));

        List<Long> views = new ArrayList<>();
        // Collects the id of every view the administrator's summary returns.
        call(tomcat, "admin", "GET", "/summary/view", null, 200).forEach(view -> views.add(view.get("id").asLong()));
        assertTrue(views.contains(viewId) && !views.contains(noProcess), views.toString());
        List<String> activities = new ArrayList<>();
        call(tomcat, "admin", "GET", "/summary/activities?viewId=" + viewId, null, 200).get("data")
                .forEach(activity -> activities.add(activity.get("name").asText()));
        assertEquals(List.of("Enter the order", "Done"), activities);
        // A fresh user who is not an administrator is refused with 401.
        call(tomcat, user(), "GET", "/summary/view", null, 401);
    }

    /**
     * A view calendar shows the processes of its view's definition at their start variable, to a
     * user with the right to view those processes; another user reads it once it is shared; its share
     * link serves the processes of the coming year as iCalendar data.
     */
    @Test
    void viewCalendarShowsTheViewsProcessesByTheirDates(Tomcat tomcat) throws Exception {
        String owner = user();
        // The resource URL is turned into a file path string for openPackage.
        Shark.getInstance().getAdminInterface().getPackageAdministration()
                .openPackage(Path.of(ViewsApiTest.class.getResource("/calendar/meeting.xpdl").toURI()).toString());
        SharkConnection connection = Shark.getInstance().getSharkConnection();
        // Connecting as the owner makes the processes below theirs.
        connection.connect(owner, "", "", "");
        // A unique topic lets the assertions find this run's process among those left by earlier
        // runs.
        String topic = "Review " + System.nanoTime();
        WfProcess process = connection.createProcess("calendar_test", "meeting");
        // The "start" variable is the one the calendar names as variableIdStartDateTime; "topic"
        // fills the {topic} name template.
        process.set_process_context(Map.of("topic", topic, "start", Date.from(Instant.parse("2027-03-02T10:00:00Z"))));
        process.start();
        long calendarId = call(tomcat, owner, "POST", "/calendar/view", "{\"type\":\"VIEW\",\"name\":\"Meetings\",\"viewId\":"
                + view(owner, "meeting") + ",\"variableIdStartDateTime\":\"start\",\"durationMinutes\":60,"
                + "\"nameTemplate\":\"{topic}\"}", 201).get("id").asLong();
        // The event window spans the month in which the first process starts.
        String events = "/calendar/view/" + calendarId + "/events?fromDateTime=2027-03-01T00:00:00Z&toDateTime=2027-03-31T00:00:00Z";

        // Owning the calendar is not enough: without the right to view meeting processes the
        // events are refused with 403.
        call(tomcat, owner, "GET", events, null, 403);
        Authorization.addRight("System.Workflow.Processes.view.meeting", owner, false);
        JsonNode shown = call(tomcat, owner, "GET", events, null, 200);
        assertTrue(shown.toString().contains("\"title\":\"" + topic + "\""), shown.toString());
        // The end is the start plus durationMinutes: a 10:00 start with 60 minutes ends at 11:00.
        assertTrue(shown.toString().contains("\"endDateTime\":\"2027-03-02T11:00:00Z\""), shown.toString());

        String colleague = user();
        Authorization.addRight("System.Workflow.Processes.view.meeting", colleague, false);
        // Holding the view right alone does not open another user's calendar until it is shared.
        call(tomcat, colleague, "GET", events, null, 403);
        call(tomcat, owner, "POST", "/calendar/view/" + calendarId + "/share", "{\"userName\":\"" + colleague + "\"}", 201);
        assertTrue(call(tomcat, colleague, "GET", events, null, 200).toString().contains("\"title\":\"" + topic + "\""));

        WfProcess soon = connection.createProcess("calendar_test", "meeting");
        // Starting at the current time places this process inside the span that the share link
        // serves.
        soon.set_process_context(Map.of("topic", "Soon " + topic, "start", new Date()));
        soon.start();
        String link = DispatcherCall.api(tomcat, owner, "GET", "/calendar/view/" + calendarId + "/share/link/generate", null).getContentAsString();
        // No user is sent, so the link token alone grants access; only the token after the link's
        // last slash is used, and iCalendar gives each event title as SUMMARY.
        MockHttpServletResponse ics = DispatcherCall.api(tomcat, null, "GET", "/calendar/view/share/link/" + link.substring(link.lastIndexOf('/') + 1), null);
        assertTrue(ics.getContentAsString().contains("SUMMARY:Soon " + topic), ics.getContentAsString());
    }
}
