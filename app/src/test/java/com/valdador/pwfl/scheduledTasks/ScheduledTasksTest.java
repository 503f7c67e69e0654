/*
 * Drives scheduled tasks end to end inside a started Tomcat. Each test builds a task row with the
 * shared task() helper and stores and plans it through ScheduledTaskService via add(). It then
 * polls the run history with awaitRun() until a finished run appears, and checks the outcome in
 * the database, the mail server, LDAP-backed users or the HTTP API. The ids collected by add() are
 * deleted after every test by deleteTasks(), so a test that removes its own task must also drop
 * its id from that list. The plan-mode test uses PeriodicTaskResolver directly without storing
 * anything, and the API tests reach the dispatcher through the post() and get() helpers.
 */
package com.valdador.pwfl.scheduledTasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.talrarex.database.scheduledTasks.PeriodUnit;
import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskHistoryDAO;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.talrarex.CUF.util.PlannedExternalTask.ImportFromLDAP;
import com.talrarex.database.DBManagement;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.email.LocalMailConfiguration;
import com.talrarex.util.scheduledTasks.PeriodicTask;
import com.valdador.client.plannedtasks.ConfigurePlusWorkflow;
import com.valdador.client.plannedtasks.CopyColumn;
import com.valdador.client.plannedtasks.UpdateWindowsArchive;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskInfoService;
import com.valdador.pwfl.administration.scheduledtask.service.PeriodicTaskResolver;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.asdf.AsdfTask;
import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.scheduledTasks.AuditParamRemover;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.startup.Tomcat;
import org.hibernate.Session;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Scheduled tasks from the program's start: planned tasks run by themselves on the scheduler
 * (ScheduledTasksManager, started by the startup's post-startup hooks), by hand, their runs kept in
 * the history, a failed run mailed.
 */
@ExtendWith(StartedTomcat.class)
class ScheduledTasksTest {

    /**
     * Shared Jackson mapper that parses every JSON response body the helpers and tests read.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Ids of the tasks the current test stored; JUnit Jupiter makes a new instance per test method
     * by default, so deleteTasks only sees that test's ids.
     */
    private final List<Long> added = new ArrayList<>();

    /** Keeps and plans the task; the test's tasks are deleted after it. */
    Long add(ScheduledTasksTable task) {
        // The id is read only after the service call, so the recorded id is the one the stored
        // task carries.
        SpringContext.getBean(ScheduledTaskService.class).addScheduledTask(task);
        added.add(task.getId());
        return task.getId();
    }

    @AfterEach
    void deleteTasks() {
        // Passes each recorded id to deleteScheduledTask after every test; an id already removed
        // through the API must first be taken out of added, as the API test does.
        added.forEach(SpringContext.getBean(ScheduledTaskService.class)::deleteScheduledTask);
    }

    /**
     * Builds an unsaved task that calls method on clazz, with both date arguments set to the same
     * current time. Only PERIODIC gets a period value, 1; other modes pass null.
     */
    static ScheduledTasksTable task(String name, Class<?> clazz, String method, PlanMode planMode, String... values) {
        Date now = new Date();
        ScheduledTasksTable task = new ScheduledTasksTable(name, name, true, clazz.getName(), method, planMode, now, now, null,
                planMode == PlanMode.PERIODIC ? 1L : null, true, null);
        // The unit follows the same rule: with value 1 and MINUTES the period is one minute, which
        // the first test checks as 60 000 ms between first and next run.
        task.setPeriodUnit(planMode == PlanMode.PERIODIC ? PeriodUnit.MINUTES : null);
        // Every value becomes a String parameter at its varargs index, e.g. ("token") gives one
        // parameter at position 0.
        for (int i = 0; i < values.length; i++) {
            task.getScheduled_tasks_parameters().add(new ScheduledTasksParametersTable(task, String.class.getName(), values[i], i));
        }
        return task;
    }

    /**
     * Polls the task's history up to 100 times, 200 ms apart, so for about 20 seconds, until the
     * first entry has a finish date. It then waits up to 10 more seconds for the executor and
     * returns that entry, or throws AssertionError if none finished in time.
     */
    static ScheduledTaskHistory awaitRun(Long taskId) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<ScheduledTaskHistory> runs = ScheduledTaskHistoryDAO.getByTaskId(taskId, 0, 0);
            // An entry may exist before its run ends, so one without a finish date counts as not
            // yet run.
            if (!runs.isEmpty() && runs.get(0).getFinishDate() != null) {
                // The finish date alone is not taken as the end: the executor is waited on too, so
                // checks made afterwards, such as is_processing in the first test, come after it;
                // the returned value is not checked.
                ScheduledTasksManager.getInstance().getExecutor().awaitCompletion(taskId, 10, TimeUnit.SECONDS);
                return runs.get(0);
            }
            Thread.sleep(200);
        }
        throw new AssertionError("Scheduled task " + taskId + " did not run");
    }

    @Test
    void periodicTaskRunsByItselfWithItsParameter() throws Exception {
        // Stores an audit with two name=value pairs, each ending in the @AUDIT_PARAM@ separator,
        // and keeps its id for the later read.
        Long auditId = TransactionWrapper.get().doInHibernateTransaction((Session session) -> {
            Audit audit = new Audit();
            audit.setAuditType("TEST");
            audit.setAuditParams("token=abc@AUDIT_PARAM@user=anna@AUDIT_PARAM@");
            return (Long) session.save(audit);
        });
        // The single parameter "token" names the pair expected to be gone after the run.
        ScheduledTasksTable task = task("audit-params", AuditParamRemover.class, "removeParamsByName", PlanMode.PERIODIC, "token");
        add(task);

        ScheduledTaskHistory run = awaitRun(task.getId());
        // The run's result text is the failure message, so a failed assertion shows what the task
        // reported.
        assertTrue(run.isSuccess(), run.getResult());
        String params = TransactionWrapper.get().doInHibernateTransaction((Session session) -> session.get(Audit.class, auditId).getAuditParams());
        // Only the token pair is removed; the user pair and its separator stay unchanged.
        assertEquals("user=anna@AUDIT_PARAM@", params);
        ScheduledTasksTable kept = ScheduledTasksTableDAO.get(task.getId());
        // Once the run has ended, the stored row is no longer marked as processing and has a
        // last-run time.
        assertFalse(kept.getIs_processing());
        assertNotNull(kept.getLast_run());
        // the next run a minute after the first
        assertEquals(kept.getFirst_run().getTime() + 60_000, kept.getNext_run().getTime(), 1000);
    }

    /** A planned task whose row is gone fails alone: the scheduler goes on running the other tasks. */
    @Test
    void taskWithoutItsRowLeavesTheSchedulerRunning() throws Exception {
        // Plans a PeriodicTask straight on the scheduler for id -1, which has no row, passing the
        // current time; it is not put in added, as there is no row to delete.
        ScheduledTasksManager.getInstance().getScheduler().schedule(new PeriodicTask(-1L, System.currentTimeMillis(), null));
        ScheduledTasksTable task = task("after-gone", AuditParamRemover.class, "removeParamsByName", PlanMode.PERIODIC, "token");
        add(task);
        assertTrue(awaitRun(task.getId()).isSuccess());
    }

    @Test
    void failedRunIsRecordedAndMailed() throws Exception {
        // GreenMail on a dynamic port, so no fixed SMTP port must be free; the finally block below
        // stops it.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        EmailConfigurationService configurations = SpringContext.getBean(EmailConfigurationService.class);
        // Named with nanoTime so each run adds a distinct configuration, pointed at GreenMail's
        // SMTP port and then made the default, so the failure mail goes to GreenMail.
        Long configurationId = configurations.save(LocalMailConfiguration.builder().name("scheduled-" + System.nanoTime())
                .smtpPortNumber(greenMail.getSmtp().getPort()).bufferedSender(false).maxAttempts(1).period(60000).tryAfter(1000)
                .sendCopy(false).build());
        configurations.setAsDefault(configurationId);
        try {
            // The copy test below passes "0" as the second value; here "first" is not a number,
            // and the run is expected to end in a NumberFormatException.
            ScheduledTasksTable task = task("copy-column", CopyColumn.class, "copyVariableValueDbl", PlanMode.PERIODIC,
                    "processdata", "first", "10", "", "");
            // The notification address the failure mail must reach.
            task.getEmailNotifications().add(ScheduledTaskEmailNotification.builder().task(task).email("admin@localhost").build());
            add(task);

            ScheduledTaskHistory run = awaitRun(task.getId());
            assertFalse(run.isSuccess());
            // The result text begins with the exception's class name; the full text is the failure
            // message.
            assertTrue(run.getResult().startsWith(NumberFormatException.class.getName()), run.getResult());
            // Waits up to 10 seconds for one message, then checks its first recipient and that its
            // subject carries the task name.
            assertTrue(greenMail.waitForIncomingEmail(10_000, 1));
            assertEquals("admin@localhost", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertTrue(greenMail.getReceivedMessages()[0].getSubject().contains("copy-column"));
        } finally {
            greenMail.stop();
        }
    }

    /** 019's column copy copies every row, the last one of a count one past a batch of 100 too. */
    @Test
    void copyColumnOf019CopiesTheLastRow() throws Exception {
        // A new table name per run, from nanoTime, so no earlier table gets in the way.
        String table = "copy_column_" + System.nanoTime();
        try (Connection db = DBManagement.ConnectToDB(); Statement statement = db.createStatement()) {
            // The id column is named as NativeDatabase reports it, beside the value and type
            // columns.
            statement.execute("CREATE TABLE " + table + " (" + NativeDatabase.getSharkObjectIdColumnName()
                    + " bigint, variablevaluedbl float, variabletype int)");
            // generate_series(1, 101) gives 101 rows with id and value n and type 2; 101 is one
            // past a batch of 100, so the last batch holds a single row.
            statement.execute("INSERT INTO " + table + " SELECT n, n, 2 FROM generate_series(1, 101) n");
        }
        // Same method as the failing test, but the second and third values, "0" and "0", are
        // numbers, so the run is expected to succeed.
        ScheduledTasksTable task = task("copy-all", CopyColumn.class, "copyVariableValueDbl", PlanMode.PERIODIC, table, "0", "0", "", "");
        add(task);
        assertTrue(awaitRun(task.getId()).isSuccess());
        try (Connection db = DBManagement.ConnectToDB(); Statement statement = db.createStatement();
                ResultSet copied = statement.executeQuery("SELECT count(variablevaluedbltemp) FROM " + table)) {
            copied.next();
            assertEquals(101, copied.getInt(1));
            statement.execute("DROP TABLE " + table);
        }
    }

    @Test
    void runOnceTaskOf019RunsByHandAndCreatesTheAdministrator() throws Exception {
        // the client's administrators' group the task adds its administrator to
        if (ServiceFactory.getUserService().getGroup("SharkGroup") == null) {
            ServiceFactory.getUserService().createGroup(new UserGroup("SharkGroup"));
        }
        // A RUN_ONCE task with no parameters, set inactive before it is stored and then started by
        // hand through ScheduledTaskInfoService.
        ScheduledTasksTable task = task("configure", ConfigurePlusWorkflow.class, "configureSytem", PlanMode.RUN_ONCE);
        task.setIs_active(false);
        add(task);

        // awaitTaskCompleted waits up to 20 seconds and must be true; awaitRun then checks the
        // history entry the run left.
        assertTrue(SpringContext.getBean(ScheduledTaskInfoService.class).executeTaskManually(task.getId())
                .awaitTaskCompleted(Duration.ofSeconds(20)));
        assertTrue(awaitRun(task.getId()).isSuccess());
        // The task's effect: afterwards a user named administrator exists.
        assertNotNull(ServiceFactory.getUserService().getUser("administrator"));
    }

    /**
     * 013_util's LDAP import from the scheduler against an LDAP server on this machine: a known user takes the
     * server's data and the groups its entry is a member of (made when missing, less the excluded ones), a user of
     * the domain the server no longer lists is deactivated.
     */
    @Test
    void ldapImportOf013RunsFromTheScheduler() throws Exception {
        // An in-memory UnboundID directory rooted at dc=example,dc=com, listening on port 0 so
        // that a free port is chosen.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        // A null schema turns schema checking off, so the entries below can carry memberOf without
        // a schema defining it.
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        // The only person entry: uid jkowal, surname Kowalski, member of accounting and everyone.
        ldap.add("dn: uid=jkowal,dc=example,dc=com", "objectClass: person", "uid: jkowal", "sn: Kowalski",
                "memberOf: cn=accounting,ou=groups,dc=example,dc=com", "memberOf: cn=everyone,ou=groups,dc=example,dc=com");
        ldap.startListening();
        try {
            // A name unique to this run, used for the domain, its group and the domain/uid user
            // names.
            String domainName = "sched" + System.nanoTime();
            // The domain points at localhost, the server's chosen port and the base DN; uid and sn
            // are mapped to user name and last name below.
            Domain domain = new Domain(domainName, "localhost", (long) ldap.getListenPort(), null, null, "dc=example,dc=com");
            domain.setUsernameMapping("uid");
            domain.setLastnameMapping("sn");
            TransactionWrapper.get().doInHibernateTransaction((Session session) -> session.save(domain));
            UserService users = ServiceFactory.getUserService();
            // The domain's group is created before the two users are created into it; jkowal has a
            // directory entry, gone has none.
            users.createGroup(new UserGroup(domainName));
            users.createUser(new User(domainName + "/jkowal", null), domainName);
            users.createUser(new User(domainName + "/gone", null), domainName);

            // The domain name leads the parameters and "everyone" is among the values; the checks
            // below expect accounting to be added to jkowal and everyone to be left out.
            ScheduledTasksTable task = task("ldap", ImportFromLDAP.class, "importFromLDAP", PlanMode.RUN_ONCE, domainName, "",
                    "", "", "false", "true", "true", "true", "<all>", "", "everyone", "false", "false");
            task.setIs_active(false);
            add(task);
            assertTrue(SpringContext.getBean(ScheduledTaskInfoService.class).executeTaskManually(task.getId())
                    .awaitTaskCompleted(Duration.ofSeconds(20)));
            assertTrue(awaitRun(task.getId()).isSuccess());

            // Loaded with "groups" so that getGroups can be read here.
            User jan = users.getUser(domainName + "/jkowal", "groups");
            assertEquals("Kowalski", jan.getLastName());
            assertTrue(jan.getGroups().stream().anyMatch(group -> group.getName().equals("accounting")));
            assertFalse(jan.getGroups().stream().anyMatch(group -> group.getName().equals("everyone")));
            // gone has no directory entry, so after the import it is not active.
            assertFalse(users.isActive(domainName + "/gone"));
        } finally {
            // shutDown(true) also closes open connections; it runs whether or not the checks
            // passed.
            ldap.shutDown(true);
        }
    }

    /**
     * Parses minute-precision local date-time text into epoch milliseconds in the JVM's default
     * time zone.
     */
    private static long at(String dateTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime).getTime();
    }

    /**
     * An unsaved task of the given mode that calls updateArchive, with first and next run both set
     * to firstRun, the moment the resolver plans from.
     */
    private static ScheduledTasksTable plan(PlanMode mode, String firstRun) throws Exception {
        ScheduledTasksTable task = task("plan", UpdateWindowsArchive.class, "updateArchive", mode);
        task.setFirst_run(new Date(at(firstRun)));
        task.setNext_run(task.getFirst_run());
        return task;
    }

    /** The runs the plan modes give: end of month, CRON, working hours (over midnight too), once. */
    @Test
    void taskIsPlannedByItsPlanMode() throws Exception {
        PeriodicTaskResolver resolver = SpringContext.getBean(PeriodicTaskResolver.class);
        // Two days before month end at 22:30: January has 31 days, 31 - 2 gives the 29th; February
        // of that year has 28, 28 - 2 gives the 26th.
        ScheduledTasksTable endOfMonth = plan(PlanMode.AT_THE_END_OF_MONTH, "2030-01-10 00:00");
        endOfMonth.setDaysFromMonthEnd(2);
        endOfMonth.setTargetHour(22);
        endOfMonth.setTargetMinute(30);
        PeriodicTask periodic = resolver.getInstance(endOfMonth);
        assertEquals(at("2030-01-29 22:30"), periodic.getNextRun());
        // reschedule answers true while a further run exists and moves getNextRun to it.
        assertTrue(periodic.reschedule());
        assertEquals(at("2030-02-26 22:30"), periodic.getNextRun());

        // The start day is a Saturday, so the weekday 06:00 expression first fires on the Monday
        // two days later.
        ScheduledTasksTable cron = plan(PlanMode.CRON, "2030-01-05 00:00");
        cron.setCronExpression("0 0 6 * * MON-FRI");
        assertEquals(at("2030-01-07 06:00"), resolver.getInstance(cron).getNextRun());

        // Hourly, period value 1 from task(), between 8 and 16: 15:00 lies inside and is kept;
        // 16:00 is not taken, so the next run is the next day at 08:00.
        ScheduledTasksTable workingHours = plan(PlanMode.PERIODIC, "2030-01-01 15:00");
        workingHours.setPeriodUnit(PeriodUnit.HOURS);
        workingHours.setStartingHour(8);
        workingHours.setEndingHour(16);
        periodic = resolver.getInstance(workingHours);
        assertEquals(at("2030-01-01 15:00"), periodic.getNextRun());
        assertTrue(periodic.reschedule());
        assertEquals(at("2030-01-02 08:00"), periodic.getNextRun());

        // The asserted runs fit 3-hour steps from 21:00 with the window 22 to 6 crossing midnight.
        // 21:00 is outside, so the first run is 00:00 the next day, and two reschedules reach
        // 00:00 the day after.
        ScheduledTasksTable overnight = plan(PlanMode.PERIODIC, "2030-01-01 21:00");
        overnight.setPeriodValue(3L);
        overnight.setPeriodUnit(PeriodUnit.HOURS);
        overnight.setStartingHour(22);
        overnight.setEndingHour(6);
        periodic = resolver.getInstance(overnight);
        assertEquals(at("2030-01-02 00:00"), periodic.getNextRun());
        assertTrue(periodic.reschedule());
        assertTrue(periodic.reschedule());
        assertEquals(at("2030-01-03 00:00"), periodic.getNextRun());

        // A RUN_ONCE task keeps its first run as next run, and reschedule answers false, as no
        // further run exists.
        periodic = resolver.getInstance(plan(PlanMode.RUN_ONCE, "2030-01-01 12:00"));
        assertEquals(at("2030-01-01 12:00"), periodic.getNextRun());
        assertFalse(periodic.reschedule());
    }

    /**
     * POSTs to /api plus path as admin through api-servlet, asking for JSON, with the map sent as
     * request parameters rather than a JSON body.
     */
    private static MockHttpServletResponse post(Tomcat tomcat, String path, Map<String, String> parameters) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", path);
        request.addHeader("Accept", "application/json");
        parameters.forEach(request::addParameter);
        return DispatcherCall.call(tomcat, "api-servlet", request, "admin");
    }

    /**
     * GETs as admin; a status other than 200 fails with the body as message, otherwise the parsed
     * body is returned.
     */
    private static JsonNode get(Tomcat tomcat, String path) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", "GET", path, null);
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return JSON.readTree(response.getContentAsString());
    }

    /**
     * The administration API: the tasks on the class path are listed; a task is added with a
     * parameter and a period of a minute, runs by itself and its run is in its history; it is
     * changed, refused working hours that cannot be kept, and removed.
     */
    @Test
    void taskIsAddedRunsChangedAndRemovedThroughTheApi(Tomcat tomcat) throws Exception {
        // Each available task is named className#name, the form the three checks below look for.
        JsonNode available = get(tomcat, "/scheduledtasks/available").get("data");
        List<String> tasks = new ArrayList<>();
        available.forEach(task -> tasks.add(task.get("className").asText() + "#" + task.get("name").asText()));
        assertTrue(tasks.contains(AuditParamRemover.class.getName() + "#removeParamsByName"), tasks.toString());
        assertTrue(tasks.contains(ConfigurePlusWorkflow.class.getName() + "#configureSytem"), tasks.toString());
        assertTrue(tasks.contains("com.valdador.pwfl.asdf.AsdfTask#execute"), tasks.toString());

        String name = "api-task-" + System.nanoTime();
        // Parameters travel as a JSON array string: position 0, String type, single value "token".
        String params = "[{\"position\":0,\"type\":\"java.lang.String\",\"value\":{\"valueType\":\"single\",\"value\":\"token\"}}]";
        // Form fields for an active PERIODIC one-minute task. Map.of is immutable, so they are
        // copied into a HashMap that the edit calls later change.
        Map<String, String> task = new HashMap<>(Map.of("name", name, "description", "removes the token", "className",
                AuditParamRemover.class.getName(), "method", "removeParamsByName", "params", params, "planMode", "PERIODIC",
                "periodValue", "1", "periodUnit", "MINUTES", "active", "on", "saveHistory", "on"));
        // First run is now, in the yyyy-MM-dd HH:mm:ss form the API is sent.
        task.put("firstRun", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        MockHttpServletResponse added = post(tomcat, "/scheduledtasks/new", task);
        assertTrue(JSON.readTree(added.getContentAsString()).get("success").asBoolean(), added.getContentAsString());

        // The id comes from the listing found by the unique name and goes into added at once, so
        // deleteTasks removes the task if a later check fails.
        JsonNode listed = get(tomcat, "/scheduledtasks?category=all&query=" + name).get("data").get(0);
        Long id = listed.get("id").asLong();
        this.added.add(id);
        assertEquals("MINUTES", listed.get("periodUnit").asText());
        assertEquals("token", listed.get("parameters").get(0).get("value").asText());
        awaitRun(id);
        JsonNode history = get(tomcat, "/scheduledtasks/history/by/task?taskId=" + id);
        // Exactly one run is expected in the history; with a one-minute period, the check is
        // expected to come before a second one.
        assertEquals(1, history.get("total").asInt());
        assertTrue(history.get("data").get(0).get("success").asBoolean());

        // The edit reuses the add fields with the id and a new name; equal starting and ending
        // hours, 5 and 5, are refused with a message naming both.
        task.put("id", id.toString());
        task.put("name", name + "-changed");
        task.put("startingHour", "5");
        task.put("endingHour", "5");
        JsonNode refused = JSON.readTree(post(tomcat, "/scheduledtasks/edit", task).getContentAsString());
        assertFalse(refused.get("success").asBoolean());
        assertEquals("Starting hour cannot be the same as ending hour: 5, 5", refused.get("error").asText());
        // Without the hours the same edit succeeds, and a query by the old name still finds the
        // task, whose new name starts with it.
        task.remove("startingHour");
        task.remove("endingHour");
        assertTrue(JSON.readTree(post(tomcat, "/scheduledtasks/edit", task).getContentAsString()).get("success").asBoolean());
        assertEquals(name + "-changed", get(tomcat, "/scheduledtasks?category=all&query=" + name).get("data").get(0).get("name").asText());
        // Switching the task off as the clerk user is refused, and the listing still shows it
        // active.
        JsonNode toggled = JSON.readTree(DispatcherCall.api(tomcat, DispatcherCall.clerk(), "PUT", "/scheduledtasks/active",
                "{\"id\":" + id + ",\"active\":false}").getContentAsString());
        assertFalse(toggled.get("success").asBoolean());
        assertTrue(get(tomcat, "/scheduledtasks?category=all&query=" + name).get("data").get(0).get("active").asBoolean());

        // Removed through the invoke action; the id then leaves added, so deleteTasks does not
        // delete it again.
        JsonNode removed = JSON.readTree(post(tomcat, "/scheduledtasks/invoke?action=remove&id=" + id, Map.of()).getContentAsString());
        assertTrue(removed.get("success").asBoolean());
        this.added.remove(id);
        assertEquals(0, get(tomcat, "/scheduledtasks?category=all&query=" + name).get("total").asInt());
    }

    /** A component task whose required parameter is kept with an empty value is listed as not available. */
    @Test
    void componentTaskWithAnEmptyRequiredParameterIsNotAvailable(Tomcat tomcat) throws Exception {
        ScheduledTaskHelper helper = SpringContext.getBean(ScheduledTaskHelper.class);
        ScheduledTasksTable task = task("component-task-" + System.nanoTime(), AsdfTask.class, "execute", PlanMode.RUN_ONCE);
        task.setIs_active(false);
        // A value is stored for each required parameter without a default: a date for LocalDate
        // types, "1" otherwise.
        for (ScheduledTaskMethodDto.Parameter parameter : helper.getComponent(AsdfTask.class.getName()).info().getParameters()) {
            if (!parameter.getIsOptional() && parameter.getDefaultValue() == null) {
                String id = parameter.getComponentParameterId();
                String value = parameter.getType().contains("LocalDate") ? "2026-01-01" : "1";
                // Array types, whose names start with "[", get a one-value JSON array; the
                // parameter with id test-pass gets a null single value, the empty required value
                // that should make the task unavailable.
                task.getScheduled_tasks_parameters().add(new ScheduledTasksParametersTable(task, parameter.getType(),
                        parameter.getType().startsWith("[") ? helper.createArrayJsonValue(id, List.of(value))
                                : helper.createSingleJsonValue(id, id.equals("test-pass") ? null : value), parameter.getPosition()));
            }
        }
        add(task);
        JsonNode listed = get(tomcat, "/scheduledtasks?category=all&query=" + task.getName()).get("data").get(0);
        assertFalse(listed.get("available").asBoolean(), listed.toString());
    }

    /** The JSON path refuses working hours that cannot be kept with the code's message, as the form and edit paths do. */
    @Test
    void jsonPathAnswersTheHoursMessage(Tomcat tomcat) throws Exception {
        // Sends the task as a JSON body to /scheduledtasks with starting and ending hour both 5
        // and a one-minute period object, unlike the form fields of the API test.
        MockHttpServletResponse refused = DispatcherCall.api(tomcat, "admin", "POST", "/scheduledtasks",
                "{\"name\":\"json-task\",\"description\":\"d\",\"className\":\"" + AuditParamRemover.class.getName()
                        + "\",\"method\":\"removeParamsByName\",\"firstRun\":\"2030-01-01 00:00:00\",\"startingHour\":5,"
                        + "\"endingHour\":5,\"period\":{\"unit\":\"MINUTES\",\"value\":1}}");
        // This path answers 400 and puts the text under message, where the form path answers with
        // success false and the text under error.
        assertEquals(400, refused.getStatus(), refused.getContentAsString());
        assertEquals("Starting hour cannot be the same as ending hour: 5, 5",
                JSON.readTree(refused.getContentAsString()).get("message").asText());
    }
}
