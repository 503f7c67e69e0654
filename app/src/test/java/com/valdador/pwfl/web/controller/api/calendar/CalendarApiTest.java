/*
 * Exercises the calendar API as two users saved once for the whole class, as the administrator,
 * and once with no user at all. The tests cover user calendars with single and weekly events,
 * sharing, and resources reserved by processes. They also cover resources offered per user or
 * group, process calendars built from process variables, and external iCalendar calendars served
 * by a local HTTP server. Share lists, calendar sets with a public link and the invitation page
 * complete the set. Helpers assert status and parse JSON, create OWNER's calendars, build event
 * bodies and turn event lists into sorted title@start strings. Every expected list is worked out
 * from the fixed times in the requests.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.calendar.resource.CalendarResourceGroupFacade;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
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
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The calendar API through the dispatcher as web.xml joins it, as logged-in users.
 */
@ExtendWith(StartedTomcat.class)
class CalendarApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The nanoTime suffix makes both names new on every run; being static, they are shared by
     * every test of the class and saved once before all of them.
     */
    private static final String OWNER = "calendarowner" + System.nanoTime();
    private static final String OTHER = "calendarother" + System.nanoTime();

    @BeforeAll
    static void users(Tomcat tomcat) {
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(OWNER, "secret"));
            session.save(new User(OTHER, "secret"));
        });
    }

    /**
     * Asserts the status first, with the body as failure message, then returns null for an empty
     * body or the parsed JSON otherwise.
     */
    private static JsonNode call(Tomcat tomcat, String user, String method, String path, String body, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return content.isEmpty() ? null : JSON.readTree(content);
    }

    /**
     * Creates a USER calendar owned by OWNER, expecting 201, and returns its id; each test makes
     * its own calendar, so event listings of different tests stay apart.
     */
    private static long calendar(Tomcat tomcat, String name) throws Exception {
        return call(tomcat, OWNER, "POST", "/calendar/user", "{\"type\":\"USER\",\"name\":\"" + name + "\",\"color\":\"#336699\"}", 201)
                .get("id").asLong();
    }

    /**
     * With rrule null the event is single (recurrence false); otherwise the rule's JSON is
     * embedded as it is under rruleDetails, with recurrence true.
     */
    private static String event(long calendarId, String title, String start, String end, String rrule) {
        return "{\"calendar\":{\"type\":\"USER\",\"id\":" + calendarId + "},\"title\":\"" + title + "\",\"allDay\":false,"
                + "\"startDateTime\":\"" + start + "\",\"endDateTime\":\"" + end + "\","
                + (rrule == null ? "\"recurrence\":false" : "\"recurrence\":true,\"rruleDetails\":" + rrule) + "}";
    }

    /**
     * Sorting lets expected lists be written in one fixed order; a space sorts before @, so
     * "Standup moved@…" comes before "Standup@…".
     */
    private static List<String> titlesAndStarts(JsonNode events) {
        List<String> result = new ArrayList<>();
        events.forEach(e -> result.add(e.get("title").asText() + "@" + e.get("startDateTime").asText()));
        result.sort(String::compareTo);
        return result;
    }

    @Test
    void weeklyEventIsListedByItsOccurrencesAndOneIsChangedAlone(Tomcat tomcat) throws Exception {
        long calendarId = calendar(tomcat, "Work");
        // A single event beside the series checks that both kinds appear in one listing.
        call(tomcat, OWNER, "POST", "/calendar/user/" + calendarId + "/events",
                event(calendarId, "Review", "2026-03-04T12:00:00Z", "2026-03-04T13:00:00Z", null), 201);
        JsonNode weekly = call(tomcat, OWNER, "POST", "/calendar/user/" + calendarId + "/events",
                event(calendarId, "Standup", "2026-03-02T09:00:00Z", "2026-03-02T09:30:00Z",
                        "{\"repeatEveryNumber\":1,\"repeatEveryType\":\"WEEKLY\",\"repeatUntilType\":\"UNTIL_AFTER\",\"repeatUntilAfter\":4}"), 201);
        assertTrue(weekly.get("recurrence").asBoolean());
        // The new event comes back as recurring and with status OWNED for its creator.
        assertEquals("OWNED", weekly.get("status").asText());
        String range = "/calendar/user/" + calendarId + "/events?fromDateTime=2026-03-01T00:00:00Z&toDateTime=2026-03-22T00:00:00Z";
        // The range ends at the start of the 22nd, so the fourth occurrence on the 23rd is left
        // out: three Standups plus Review.
        assertEquals(List.of("Review@2026-03-04T12:00:00Z", "Standup@2026-03-02T09:00:00Z", "Standup@2026-03-09T09:00:00Z",
                "Standup@2026-03-16T09:00:00Z"), titlesAndStarts(call(tomcat, OWNER, "GET", range, null, 200)));

        // The new event data goes in userCalendarEventDto, while modifyRecurrenceEventDto names
        // the occurrence being changed by its original times, and modifyType SINGLE limits the
        // change to that occurrence.
        String changed = "{\"userCalendarEventDto\":" + event(calendarId, "Standup moved", "2026-03-09T11:00:00Z", "2026-03-09T11:30:00Z", null)
                + ",\"modifyRecurrenceEventDto\":{\"startDateTime\":\"2026-03-09T09:00:00Z\",\"endDateTime\":\"2026-03-09T09:30:00Z\","
                + "\"allDay\":false,\"modifyType\":\"SINGLE\"}}";
        call(tomcat, OWNER, "PATCH", "/calendar/user/" + calendarId + "/events/recurrence/" + weekly.get("id").asLong(), changed, 200);
        // Only the occurrence of the 9th moves to 11:00 under its new title; those of the 2nd and
        // 16th keep the series' time and title.
        assertEquals(List.of("Review@2026-03-04T12:00:00Z", "Standup moved@2026-03-09T11:00:00Z", "Standup@2026-03-02T09:00:00Z",
                "Standup@2026-03-16T09:00:00Z"), titlesAndStarts(call(tomcat, OWNER, "GET", range, null, 200)));
    }

    @Test
    void eventEndingBeforeItsStartIsRefused(Tomcat tomcat) throws Exception {
        long calendarId = calendar(tomcat, "Errands");
        // An end one hour before the start is refused with 400.
        JsonNode refused = call(tomcat, OWNER, "POST", "/calendar/user/" + calendarId + "/events",
                event(calendarId, "Backwards", "2026-03-04T12:00:00Z", "2026-03-04T11:00:00Z", null), 400);
        // The exact message text is compared, so any change to its wording or language breaks this
        // check.
        assertEquals("Data rozpoczecia nie moze byc pozniejsza niz data zakonczenia", refused.get("message").asText());
    }

    @Test
    void sharedCalendarIsListedAndReadByTheOtherUserOnly(Tomcat tomcat) throws Exception {
        long calendarId = calendar(tomcat, "Team");
        call(tomcat, OWNER, "POST", "/calendar/user/" + calendarId + "/events",
                event(calendarId, "Planning", "2026-04-01T08:00:00Z", "2026-04-01T09:00:00Z", null), 201);
        String events = "/calendar/user/" + calendarId + "/events?fromDateTime=2026-04-01T00:00:00Z&toDateTime=2026-04-02T00:00:00Z";
        // Before any share, OTHER may not read the owner's calendar and gets 403.
        call(tomcat, OTHER, "GET", events, null, 403);

        call(tomcat, OWNER, "POST", "/calendar/user/" + calendarId + "/share",
                "{\"userName\":\"" + OTHER + "\",\"permissionLevel\":\"READ\"}", 201);
        JsonNode shared = null;
        // Scans OTHER's calendar list for the shared id; the owner's calendar must be there with
        // access level READ.
        for (JsonNode calendar : call(tomcat, OTHER, "GET", "/calendar", null, 200)) {
            if (calendar.get("id").asLong() == calendarId) {
                shared = calendar;
            }
        }
        assertEquals("READ", shared.get("accessLevel").asText());
        JsonNode read = call(tomcat, OTHER, "GET", events, null, 200);
        // Events read through a share carry status SHARED instead of OWNED.
        assertEquals("SHARED", read.get(0).get("status").asText());
        // READ permission does not allow adding events, so OTHER gets 403.
        call(tomcat, OTHER, "POST", "/calendar/user/" + calendarId + "/events",
                event(calendarId, "Intruder", "2026-04-01T10:00:00Z", "2026-04-01T11:00:00Z", null), 403);
    }

    /**
     * A process reserves a resource that forbids overlapping; a second reservation that collides
     * with it is refused, one right after it is not, and both are the resource's events; the tree of all resources is
     * the administrator's.
     */
    @Test
    void resourceIsReservedForAProcessAndACollidingReservationRefused(Tomcat tomcat) throws Exception {
        // Made by the administrator; allowOverlappingEvents FORBID is what makes the reservations
        // below collide.
        long resourceId = call(tomcat, "admin", "POST", "/calendar/resource",
                "{\"name\":\"Room 1\",\"allowOverlappingEvents\":\"FORBID\"}", 201).get("id").asLong();
        // OWNER gets 401 for the tree of all resources.
        call(tomcat, OWNER, "GET", "/calendar/resource/tree", null, 401);
        WfProcess process = OrderProcess.start(OWNER);
        // A template whose two %s slots formatted fills with start and end; the nameTemplate
        // refers to the process's amount variable.
        String reservation = "{\"processId\":\"" + process.key() + "\",\"calendarResourceId\":" + resourceId
                + ",\"allDay\":false,\"startDateTimeUtc\":\"%s\",\"endDateTimeUtc\":\"%s\",\"nameTemplate\":\"Order {amount}\"}";
        call(tomcat, OWNER, "POST", "/calendar/processReservation",
                reservation.formatted("2026-05-04T10:00:00Z", "2026-05-04T12:00:00Z"), 201);
        // Worked case: the first booking holds 10:00 to 12:00, so 11:00 to 13:00 overlaps it by an
        // hour and is refused with 400, naming the resource in the message.
        JsonNode refused = call(tomcat, OWNER, "POST", "/calendar/processReservation",
                reservation.formatted("2026-05-04T11:00:00Z", "2026-05-04T13:00:00Z"), 400);
        assertEquals("Zasob jest zajety w tym terminie: Room 1", refused.get("message").asText());
        // 12:00 to 13:00 starts exactly where the first booking ends and is accepted, so touching
        // ends do not count as a collision.
        call(tomcat, OWNER, "POST", "/calendar/processReservation",
                reservation.formatted("2026-05-04T12:00:00Z", "2026-05-04T13:00:00Z"), 201);

        JsonNode events = call(tomcat, OWNER, "GET", "/calendar/resource/" + resourceId
                + "/events?fromDateTime=2026-05-04T00:00:00Z&toDateTime=2026-05-05T00:00:00Z", null, 200);
        // Only the two accepted bookings are the resource's events, and the count endpoint agrees;
        // both belong to the same process, so checking the first is enough.
        assertEquals(2, events.size());
        assertEquals(process.key(), events.get(0).get("processId").asText());
        assertEquals(2, call(tomcat, OWNER, "GET", "/calendar/processReservation/count?resourceId=" + resourceId, null, 200).asLong());
        // A user-calendar event asking for the same resource from 09:00 to 10:30 overlaps the
        // 10:00 booking by half an hour and is refused too; unlike the bodies event() builds, this
        // one carries no calendar field.
        call(tomcat, OWNER, "POST", "/calendar/user/" + calendar(tomcat, "Rooms") + "/events", "{\"title\":\"Clash\",\"allDay\":false,"
                + "\"startDateTime\":\"2026-05-04T09:00:00Z\",\"endDateTime\":\"2026-05-04T10:30:00Z\",\"resourceIds\":[" + resourceId + "]}", 400);
    }

    /** A user is offered the resources of the groups shared with the user or its group, not those of another group. */
    @Test
    void userIsOfferedTheResourcesOfTheGroupsSharedWithIt(Tomcat tomcat) throws Exception {
        // The resource groups and the user group are made directly through the facade and the user
        // service; only the resources go through the API, as the administrator.
        CalendarResourceGroupFacade groups = SpringContext.getBean(CalendarResourceGroupFacade.class);
        long cars = groups.createCalendarResourceGroup("Cars", null, null);
        long vans = groups.createCalendarResourceGroup("Vans", null, null);
        String drivers = "drivers" + System.nanoTime();
        ServiceFactory.getUserService().createGroup(new UserGroup(drivers));
        ServiceFactory.getUserService().addUserToGroup(OTHER, drivers);
        // Cars are shared with OWNER as a user, vans with the group drivers, whose only member is
        // OTHER.
        groups.createCalendarResourceGroupShareForUser(cars, OWNER);
        groups.createCalendarResourceShareGroupForGroup(vans, drivers);
        String resource = "{\"name\":\"%s\",\"resourceGroupId\":%d}";
        long car = call(tomcat, "admin", "POST", "/calendar/resource", resource.formatted("Car", cars), 201).get("id").asLong();
        long van = call(tomcat, "admin", "POST", "/calendar/resource", resource.formatted("Van", vans), 201).get("id").asLong();
        for (String user : List.of(OWNER, OTHER)) {
            List<Long> offered = new ArrayList<>();
            call(tomcat, user, "GET", "/calendar/resource/user/tree", null, 200).forEach(node -> offered.add(node.get("id").asLong()));
            // retainAll drops resources that other tests or runs left behind, keeping just the car
            // and the van for the comparison.
            offered.retainAll(List.of(car, van));
            // OWNER must be offered exactly the car and OTHER exactly the van, each through its
            // own kind of share.
            assertEquals(List.of(user.equals(OWNER) ? car : van), offered, user);
        }
    }

    /**
     * Starts one process of definition meeting in package calendar_test as OWNER, with a topic and
     * a Date start parsed from an ISO instant; the process calendars below read these two
     * variables.
     */
    private static void meeting(String topic, String start) throws Exception {
        SharkConnection connection = Shark.getInstance().getSharkConnection();
        connection.connect(OWNER, "", "", "");
        WfProcess process = connection.createProcess("calendar_test", "meeting");
        process.set_process_context(Map.of("topic", topic, "start", Date.from(Instant.parse(start))));
        process.start();
    }

    /**
     * A process calendar of the small package's meetings shows each meeting of the asked range at
     * its start variable, lasting the calendar's duration, titled by its template, within its
     * criteria.
     */
    @Test
    void processCalendarShowsTheProcessesByTheirDates(Tomcat tomcat) throws Exception {
        // Path.of on the resource URI needs the resource to lie in the file system rather than
        // inside a jar.
        Shark.getInstance().getAdminInterface().getPackageAdministration()
                .openPackage(Path.of(CalendarApiTest.class.getResource("/calendar/meeting.xpdl").toURI()).toString());
        meeting("Budget", "2026-06-02T10:00:00Z");
        meeting("Hiring", "2026-06-03T14:00:00Z");
        meeting("Budget", "2026-07-01T10:00:00Z");
        // Of four meetings, one falls in July, outside the range, and one has topic Private, which
        // the NOT_EQUAL criterion excludes, leaving two.
        meeting("Private", "2026-06-04T10:00:00Z");
        // Each event starts at the process's start variable and lasts durationMinutes, and its
        // title fills {topic} into the template.
        long calendarId = call(tomcat, OWNER, "POST", "/calendar/process", "{\"type\":\"PROCESS\",\"name\":\"Meetings\","
                + "\"processDefId\":\"meeting\",\"variableIdStartDateTime\":\"start\",\"durationMinutes\":90,"
                + "\"nameTemplate\":\"Meeting: {topic}\",\"processCreateRestriction\":{\"allowWorkdays\":true},"
                + "\"criteria\":[{\"type\":\"STRING\",\"variableId\":\"topic\","
                + "\"operator\":\"NOT_EQUAL\",\"value\":\"Private\"}]}", 201).get("id").asLong();

        JsonNode events = call(tomcat, OWNER, "GET", "/calendar/process/" + calendarId
                + "/events?fromDateTime=2026-06-01T00:00:00Z&toDateTime=2026-06-30T00:00:00Z", null, 200);
        assertEquals(List.of("Meeting: Budget@2026-06-02T10:00:00Z", "Meeting: Hiring@2026-06-03T14:00:00Z"), titlesAndStarts(events));
        // Worked case: 10:00 plus 90 minutes ends at 11:30 the same day.
        assertTrue(events.toString().contains("\"endDateTime\":\"2026-06-02T11:30:00Z\""), events.toString());
        // OTHER has no share of this calendar and gets 403.
        call(tomcat, OTHER, "GET", "/calendar/process/" + calendarId
                + "/events?fromDateTime=2026-06-01T00:00:00Z&toDateTime=2026-06-30T00:00:00Z", null, 403);
    }

    /** An all-day process calendar shows a date variable holding a date alone on that day, also for a viewer west of UTC. */
    @Test
    void allDayProcessCalendarShowsADateOnItsDay(Tomcat tomcat) throws Exception {
        Shark.getInstance().getAdminInterface().getPackageAdministration()
                .openPackage(Path.of(CalendarApiTest.class.getResource("/calendar/meeting.xpdl").toURI()).toString());
        SharkConnection connection = Shark.getInstance().getSharkConnection();
        connection.connect(OWNER, "", "", "");
        WfProcess process = connection.createProcess("calendar_test", "meeting");
        // Here the start variable holds a date-only string instead of a Date.
        process.set_process_context(Map.of("topic", "Retreat", "start", "2026-10-06"));
        process.start();
        // allDay true with no duration given, so each process shows as a whole day.
        long calendarId = call(tomcat, OWNER, "POST", "/calendar/process", "{\"type\":\"PROCESS\",\"name\":\"Days\",\"processDefId\":\"meeting\","
                + "\"variableIdStartDateTime\":\"start\",\"allDay\":true,\"nameTemplate\":\"{topic}\",\"processCreateRestriction\":{\"allowWorkdays\":true}}", 201).get("id").asLong();
        // In October New York is four hours behind UTC, so 04:00 UTC is local midnight and the
        // range spans whole local days; the event must stay on the 6th and be listed by its date
        // alone.
        assertEquals(List.of("Retreat@2026-10-06"), titlesAndStarts(call(tomcat, OWNER, "GET", "/calendar/process/" + calendarId
                + "/events?fromDateTime=2026-10-05T04:00:00Z&toDateTime=2026-10-12T04:00:00Z&timeZone=America/New_York", null, 200)));
    }

    /**
     * An external calendar read from an iCalendar address on this machine (a server the test
     * starts, once the engine setting allows addresses of this machine): its weekly event listed by the
     * occurrences in the range; an address that answers no iCalendar data refused.
     */
    @Test
    void externalCalendarIsReadFromItsAddress(Tomcat tomcat) throws Exception {
        // A weekly event with COUNT=3, at 08:00 UTC on the 7th, 14th and 21st.
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:1\r\nDTSTAMP:20260101T000000Z\r\n"
                + "DTSTART:20260907T080000Z\r\nDTEND:20260907T090000Z\r\nRRULE:FREQ=WEEKLY;COUNT=3\r\nSUMMARY:Yoga\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
        // Port 0 lets the system pick a free port, read back below to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/team.ics", exchange -> {
            // The body length goes in the headers before the bytes are written, and closing the
            // exchange finishes the answer.
            byte[] body = ics.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String address = "http://localhost:" + server.getAddress().getPort();
            // Before the engine property is set, an address on this machine is refused with 400.
            call(tomcat, OWNER, "POST", "/calendar/external", "{\"type\":\"EXTERNAL\",\"name\":\"Local\",\"url\":\"" + address + "/team.ics\"}", 400);
            // Set on the engine's shared properties and removed in finally, so later tests find
            // the setting absent again.
            Shark.getInstance().getProperties().setProperty("EXTERNAL_CALENDAR_LOCAL_ADDRESSES", "true");
            long calendarId = call(tomcat, OWNER, "POST", "/calendar/external", "{\"type\":\"EXTERNAL\",\"name\":\"Team\",\"url\":\""
                    + address + "/team.ics\",\"syncIntervalMinutes\":60}", 201).get("id").asLong();
            JsonNode events = call(tomcat, OWNER, "GET", "/calendar/external/" + calendarId
                    + "/events?fromDateTime=2026-09-01T00:00:00Z&toDateTime=2026-09-20T00:00:00Z&timeZone=UTC", null, 200);
            // Worked case: the range ends at the start of the 20th, so the third occurrence on the
            // 21st is left out.
            assertEquals(List.of("Yoga@2026-09-07T08:00:00Z", "Yoga@2026-09-14T08:00:00Z"), titlesAndStarts(events));
            // No context is registered for this path, so no calendar data comes back and the
            // creation is refused.
            call(tomcat, OWNER, "POST", "/calendar/external", "{\"type\":\"EXTERNAL\",\"name\":\"None\",\"url\":\""
                    + address + "/missing.ics\"}", 400);
        } finally {
            Shark.getInstance().getProperties().remove("EXTERNAL_CALENDAR_LOCAL_ADDRESSES");
            // Stopping with delay 0 releases the port at once.
            server.stop(0);
        }
    }

    /** A whole-day event of an external calendar stays on its day for a viewer west of UTC. */
    @Test
    void externalWholeDayEventStaysOnItsDay(Tomcat tomcat) throws Exception {
        // A date-only event whose exclusive end is the next day, so it covers the 8th alone.
        byte[] ics = ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:2\r\nDTSTAMP:20260101T000000Z\r\n"
                + "DTSTART;VALUE=DATE:20260908\r\nDTEND;VALUE=DATE:20260909\r\nSUMMARY:Holiday\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/days.ics", exchange -> {
            exchange.sendResponseHeaders(200, ics.length);
            exchange.getResponseBody().write(ics);
            exchange.close();
        });
        server.start();
        // Set before the try here, since every call in it needs addresses of this machine allowed.
        Shark.getInstance().getProperties().setProperty("EXTERNAL_CALENDAR_LOCAL_ADDRESSES", "true");
        try {
            long calendarId = call(tomcat, OWNER, "POST", "/calendar/external", "{\"type\":\"EXTERNAL\",\"name\":\"Days\",\"url\":\"http://localhost:"
                    + server.getAddress().getPort() + "/days.ics\"}", 201).get("id").asLong();
            // The range starts at 04:00 UTC, local midnight in New York in September; the event
            // must still sit on the 8th, listed by its date without a time.
            assertEquals(List.of("Holiday@2026-09-08"), titlesAndStarts(call(tomcat, OWNER, "GET", "/calendar/external/" + calendarId
                    + "/events?fromDateTime=2026-09-07T04:00:00Z&toDateTime=2026-09-14T04:00:00Z&timeZone=America/New_York", null, 200)));
        } finally {
            Shark.getInstance().getProperties().remove("EXTERNAL_CALENDAR_LOCAL_ADDRESSES");
            server.stop(0);
        }
    }

    /** The week screens' share of a user's calendar: added for a known user, listed for its owner, refused for an unknown one. */
    @Test
    void calendarShareIsAddedAndListedForItsOwner(Tomcat tomcat) throws Exception {
        // OWNER shares its calendar with the user OTHER; this endpoint answers 200 rather than
        // 201.
        call(tomcat, OWNER, "POST", "/calendar/shares", "{\"shareResourceId\":\"" + OTHER + "\",\"isGroup\":false}", 200);
        JsonNode shares = call(tomcat, OWNER, "GET", "/calendar/shares", null, 200);
        assertEquals(OTHER, shares.get("data").get(0).get("shareResourceId").asText(), shares.toString());
        // OTHER received a share but made none, and its list is empty, so the list holds the
        // shares a user gave.
        assertEquals(0, call(tomcat, OTHER, "GET", "/calendar/shares", null, 200).get("data").size());
        // A user name that does not exist is refused with 400; only the status is read here.
        assertEquals(400, DispatcherCall.api(tomcat, OWNER, "POST", "/calendar/shares", "{\"shareResourceId\":\"nobody\",\"isGroup\":false}").getStatus());
    }

    /**
     * A calendar set of the owner's calendar, shared with another user who then lists it; only the
     * owner changes it; its share link serves the set's events as iCalendar data to anyone.
     */
    @Test
    void calendarSetIsCreatedSharedAndServedByItsLink(Tomcat tomcat) throws Exception {
        long calendarId = calendar(tomcat, "Family");
        call(tomcat, OWNER, "POST", "/calendar/user/" + calendarId + "/events",
                event(calendarId, "Dinner", "2026-02-01T18:00:00Z", "2026-02-01T19:00:00Z", null), 201);
        // The set holds OWNER's new calendar by id and type; creation answers 200 and echoes the
        // calendar back.
        JsonNode set = call(tomcat, OWNER, "POST", "/calendar/set",
                "{\"name\":\"Home\",\"calendars\":[{\"id\":" + calendarId + ",\"type\":\"USER\"}]}", 200);
        long setId = set.get("id").asLong();
        assertEquals(calendarId, set.get("calendars").get(0).get("id").asLong());
        // OTHER may not change a set it does not own and gets 403.
        call(tomcat, OTHER, "POST", "/calendar/set/" + setId, "{\"name\":\"Mine\",\"calendars\":[]}", 403);

        call(tomcat, OWNER, "POST", "/calendar/set/" + setId + "/share", "{\"userName\":\"" + OTHER + "\"}", 201);
        // Sharing the same set with the same user a second time is refused with 400.
        call(tomcat, OWNER, "POST", "/calendar/set/" + setId + "/share", "{\"userName\":\"" + OTHER + "\"}", 400);
        assertEquals(OTHER, call(tomcat, OWNER, "GET", "/calendar/set/" + setId + "/share", null, 200).get("data").get(0).get("userName").asText());
        // Once shared, the set is the first entry of OTHER's list of sets.
        assertEquals("Home", call(tomcat, OTHER, "GET", "/calendar/set", null, 200).get(0).get("name").asText());

        // The generated link comes back as plain text; the part after its last slash is the id the
        // public path takes.
        String link = DispatcherCall.api(tomcat, OWNER, "GET", "/calendar/set/" + setId + "/share/link/generate", null).getContentAsString();
        String shareLinkId = link.substring(link.lastIndexOf('/') + 1);
        // Called with no user at all, the link still serves the set's events as iCalendar data,
        // where Dinner appears as a SUMMARY line.
        MockHttpServletResponse ics = DispatcherCall.api(tomcat, null, "GET", "/calendar/set/share/link/" + shareLinkId, null);
        assertEquals(200, ics.getStatus());
        assertTrue(ics.getContentAsString().contains("SUMMARY:Dinner"), ics.getContentAsString());
    }

    /** The invitation page: the invited user accepts the event's invitation; another user may not answer it. */
    @Test
    void invitationIsAcceptedOnItsPage(Tomcat tomcat) throws Exception {
        long calendarId = calendar(tomcat, "Meetings");
        // The event lists OTHER as participant, which gives OTHER an invitation with status
        // unknown.
        call(tomcat, OWNER, "POST", "/calendar/user/" + calendarId + "/events", "{\"calendar\":{\"type\":\"USER\",\"id\":" + calendarId
                + "},\"title\":\"Kickoff\",\"allDay\":false,\"startDateTime\":\"2026-08-03T09:00:00Z\",\"endDateTime\":\"2026-08-03T10:00:00Z\","
                + "\"participants\":[{\"userId\":\"" + OTHER + "\"}]}", 201);
        long invitationId = call(tomcat, OTHER, "GET", "/calendar/user/invitations/status/unknown", null, 200).get(0).get("id").asLong();

        // The invitation page goes through the webapp servlet, with /calendar/invitation as
        // servlet path and the id and action in the path info.
        MockHttpServletRequest refused = DispatcherCall.request(tomcat, "GET", "/calendar/invitation", "/" + invitationId + "/accept.do");
        // OWNER is not the invited user, so its accept is forwarded to userviewserror.jsp instead
        // of being redirected.
        assertEquals("/userViews/userviewserror.jsp", DispatcherCall.call(tomcat, "webapp", refused, OWNER).getForwardedUrl());
        MockHttpServletRequest accept = DispatcherCall.request(tomcat, "GET", "/calendar/invitation", "/" + invitationId + "/accept.do");
        // The invited user's accept redirects to a url ending in /Calendar.do, and the invitation
        // then leaves the unknown list.
        assertTrue(DispatcherCall.call(tomcat, "webapp", accept, OTHER).getRedirectedUrl().endsWith("/Calendar.do"));
        assertEquals(0, call(tomcat, OTHER, "GET", "/calendar/user/invitations/status/unknown", null, 200).size());
    }
}
