/*
 * Checks the configuration transfer end to end across two databases. Before this class's server
 * starts, secondProgram runs FirstProgram in a child JVM. The child starts the application on the
 * usual home directory, creates users, groups, archive settings, calendars, views, a dashboard,
 * favourites, a translation and a scheduled task through its services, and writes the export
 * fetched from the transfer API to a temporary file. The parent reads that JSON into exported,
 * copies the home directory, points the copy at a freshly recreated database named after the first
 * with "b" appended, and returns the server extension for that home. The tests post the exported
 * JSON, whole or edited, to the import endpoint and read the results back through the same
 * services and queries.
 */
package com.valdador.pwfl.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talrarex.database.DBManagement;
import com.valdador.pwfl.administration.processField.ProcessField;
import com.valdador.pwfl.administration.processField.ProcessFieldService;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.database.NotificationProcActTable;
import com.talrarex.database.NotificationRecipientTable;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderField;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldService;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldType;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.NewReplacementDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.service.ReplacementService;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.DocumentViewsService;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.valdador.plugin.dashboard.DashboardProperties;
import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.pwfl.dashboard.DashboardSharingService;
import com.valdador.pwfl.dashboard.internal.UserDashboard;
import com.valdador.pwfl.dashboard.internal.gadget.SystemGadgetsGenerator;
import com.valdador.pwfl.dashboard.internal.sharing.GroupShare;
import com.valdador.pwfl.favourites.FavouriteElement;
import com.valdador.pwfl.favourites.FavouritesService;
import com.valdador.pwfl.favourites.FavouritesSet;
import com.valdador.pwfl.translation.SystemTranslationProvider;
import com.valdador.pwfl.translation.SystemTranslationService;
import com.valdador.pwfl.translation.TranslatorScope;
import com.valdador.pwfl.translation.dto.SystemModifiedTranslationDto;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.archive.AssociatedIndexes;
import com.valdador.pwfl.administration.archive.CreateDocumentRightConditionDto;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.administration.archive.DocumentClassProtectionService;
import com.valdador.pwfl.workflow.constant.DocumentAuthorizationConditionType;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.archive.IndexPattern;
import com.valdador.pwfl.archive.fileName.FileNameService;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.CalendarType;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.calendarSet.CalendarSetService;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarId;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSet;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSetName;
import com.valdador.pwfl.calendar.calendarSet.domain.Calendars;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.process.ProcessCalendarCriteria;
import com.valdador.pwfl.calendar.process.ProcessCalendarCriteriaOperator;
import com.valdador.pwfl.calendar.process.ProcessCalendarCriteriaType;
import com.valdador.pwfl.calendar.process.ProcessCreateRestriction;
import com.valdador.pwfl.calendar.process.ProcessCreateType;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.resource.CalendarResource;
import com.valdador.pwfl.calendar.resource.CalendarResourceGroupDto;
import com.valdador.pwfl.calendar.resource.CalendarResourceGroupFacade;
import com.valdador.pwfl.calendar.resource.CalendarResourceOverlappingEventsOptions;
import com.valdador.pwfl.calendar.resource.CalendarResourceService;
import com.valdador.pwfl.calendar.user.CalendarPermissionLevel;
import com.valdador.pwfl.calendar.user.UserCalendarShare;
import com.valdador.pwfl.calendar.user.api.UserCalendarService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskUserNotification;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.archive.IndexType;
import com.talrarex.database.UserSearchViewTable;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.Main;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.view.ViewAccessLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.joda.time.LocalDateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The configuration transfer between two programs: a first program (started in a JVM of its own with
 * the usual home directory) with two users, a group, a unit, a document class with indexes and what
 * hangs on it, a link, a process's settings, calendar resource groups, a view with its variable and share, a dashboard, a
 * favourites set, a changed system text and a scheduled task gives its configuration through the API; this test's program starts with another
 * home directory whose database (the first's name with "b") is made empty, and imports it through
 * the API.
 */
class ConfigurationTransferImportTest {

    /**
     * Shared mapper for parsing the export and for building the edited payloads the tests post.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Passed to the child as args[0], so both JVMs build identical names such as "invoices" +
     * SUFFIX; a new nanoTime value per run keeps these names apart from objects earlier runs left
     * in the first database.
     */
    private static final String SUFFIX = String.valueOf(System.nanoTime());
    /**
     * Written once in secondProgram before any test runs. Tests parse it into fresh trees rather
     * than changing it, so the second import in the first test posts the export exactly as the
     * child produced it.
     */
    private static String exported;

    /**
     * A static field with RegisterExtension is initialised when the class loads. The whole child
     * export and database reset therefore happen before this server starts and before either test.
     */
    @RegisterExtension
    static final StartedTomcat TOMCAT = secondProgram();

    /** Runs the first program in a JVM of its own for its configuration, then points this one at an empty database. */
    private static StartedTomcat secondProgram() {
        // Any checked failure during setup is wrapped below, because a static field initialiser
        // cannot throw checked exceptions.
        try {
            File out = File.createTempFile("configuration", ".json");
            // Uses the java binary under java.home and the same class path, so the child runs
            // FirstProgram on the same runtime and classes as the tests. inheritIO sends the
            // child's output to this process's console.
            Process first = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                    FirstProgram.class.getName(), SUFFIX, out.getAbsolutePath()).inheritIO().start();
            // waitFor blocks until the child ends. Exit status 0 comes from the System.exit(0)
            // that follows writing the file. A failing assertion throws an Error, not an
            // Exception, so it passes through the catch below unwrapped.
            assertEquals(0, first.waitFor(), "the first program's export");
            exported = Files.readString(out.toPath());

            // The whole home directory is copied, so the second program keeps every setting of the
            // first except the database URL rewritten below, and the original home stays
            // unchanged.
            Path home = Files.createTempDirectory("pwfl-home");
            FileUtils.copyDirectory(new File(Main.HOME_DIR), home.toFile());
            File settings = home.resolve("config/database.properties").toFile();
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(settings)) {
                properties.load(in);
            }
            // For example, a URL ending in "/app" gives the database name "appb": everything after
            // the last slash, plus "b".
            String url = properties.getProperty("connection.url");
            String database = url.substring(url.lastIndexOf('/') + 1) + "b";
            // Connects with the same credentials to the server's postgres maintenance database,
            // found at the same URL prefix, because a database cannot be dropped while connected
            // to it.
            try (Connection connection = DriverManager.getConnection(url.substring(0, url.lastIndexOf('/') + 1) + "postgres",
                    properties.getProperty("connection.username"), properties.getProperty("connection.password"));
                    Statement statement = connection.createStatement()) {
                // Dropping and recreating gives an empty database on every run, which the first
                // test checks by finding no user. The name is quoted so its letter case is kept.
                statement.execute("DROP DATABASE IF EXISTS \"" + database + "\"");
                statement.execute("CREATE DATABASE \"" + database + "\"");
            }
            // Points the copied settings at the new database, e.g. ".../app" becomes ".../appb".
            properties.setProperty("connection.url", url.substring(0, url.lastIndexOf('/') + 1) + database);
            // Properties.store rewrites the whole file with the given header line and drops any
            // comments the original file had.
            try (FileOutputStream stream = new FileOutputStream(settings)) {
                properties.store(stream, "the second program's database");
            }
            // Set before the extension is created, so the server this JVM starts reads its
            // settings from the copied home rather than from Main.HOME_DIR.
            System.setProperty("plusworkflow.home", home.toString());
            return new StartedTomcat();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first program: its objects made through its services, its configuration read through the API into a file. */
    public static final class FirstProgram {

        /**
         * Expects args[0] to be the name suffix and args[1] the path of the file that receives the
         * exported JSON.
         */
        public static void main(String[] args) throws Exception {
            String suffix = args[0];
            // Starts the application inside the child JVM on its default home directory and
            // database; the returned Tomcat is used later for the export call.
            Tomcat tomcat = Main.start(0);
            // The group comes first because createUser takes the name of a group that must already
            // exist; both users join it.
            ServiceFactory.getUserService().createGroup(new UserGroup("sales" + suffix));
            ServiceFactory.getUserService().createUser(new User("anna" + suffix, "x"), "sales" + suffix);
            ServiceFactory.getUserService().createUser(new User("bob" + suffix, "x"), "sales" + suffix);
            ServiceFactory.getStructureService().createOrganizationalUnit(new OrganizationalUnit("Sales", "S" + suffix));
            PasswordPolicyProfile policy = new PasswordPolicyProfile();
            policy.setProfileKey("strict" + suffix);
            policy.setMinPasswordLength(12L);
            // The LDAP domain and the policy are saved directly in one Hibernate session.
            // session.load gives a reference to the existing group by its id, so the policy's
            // group set holds an entity attached to that same session.
            TransactionWrapper.get().doInHibernateTransaction(session -> {
                session.save(new Domain("ldap" + suffix, "localhost", 389L, "reader", "secret", "dc=example"));
                policy.getGroups().add(session.load(UserGroup.class, ServiceFactory.getUserService().getGroup("sales" + suffix).getObjectId()));
                session.save(policy);
            });
            Substitution substitution = new Substitution();
            substitution.setSubstituted(ServiceFactory.getUserService().getUser("anna" + suffix, true));
            substitution.setSubstitute(ServiceFactory.getUserService().getUser("bob" + suffix, true));
            // The start time has its milliseconds zeroed and the substitution runs for seven days.
            // The test later checks that the substitution links the two users.
            substitution.setStartDate(LocalDateTime.now().withMillisOfSecond(0));
            substitution.setFinishDate(LocalDateTime.now().plusDays(7));
            SpringContext.getBean(SubstitutionService.class).addSubstitution(substitution);
            CalendarResourceGroupFacade resourceGroups = SpringContext.getBean(CalendarResourceGroupFacade.class);
            CalendarResource room = new CalendarResource();
            room.setName("room" + suffix);
            room.setAllowOverlappingEvents(CalendarResourceOverlappingEventsOptions.ALLOW);
            // The inner call creates a parent group with neither description nor parent. Its
            // returned id becomes the parent of the "small" group, which is described "Small
            // rooms"; the room joins "small". The test expects description and parent name back as
            // "Small rooms rooms" + suffix.
            room.setResourceGroupId(resourceGroups.createCalendarResourceGroup("small" + suffix, "Small rooms",
                    resourceGroups.createCalendarResourceGroup("rooms" + suffix, null, null)));
            SpringContext.getBean(CalendarResourceService.class).createCalendarResource(room);
            UserCalendarService calendars = SpringContext.getBean(UserCalendarService.class);
            // The user calendar's id is kept for the group share below and for the calendar set.
            Long calendar = calendars.createCalendar(UserCalendar.builder().name("team" + suffix).color("#00f")
                    .owner(ServiceFactory.getUserService().getUser("anna" + suffix, true)).build()).getId();
            calendars.createCalendar(ExternalCalendar.builder().name("feed" + suffix).url("http://localhost/feed.ics").syncIntervalMinutes(60)
                    .owner(ServiceFactory.getUserService().getUser("bob" + suffix, true)).build());
            // The share grants the group EDIT on the user calendar; the test reads it back with
            // the calendar's name, color and owner.
            TransactionWrapper.get().doInHibernateTransaction(session -> {
                session.save(UserCalendarShare.builder().calendarId(calendar).groupName("sales" + suffix)
                        .permissionLevel(CalendarPermissionLevel.EDIT).build());
            });

            // A storage device of 2^30 = 1073741824 and a directory of 2^20 = 1048576 on a fresh
            // temporary path hold the document classes created below.
            ArchiveStorageService storage = SpringContext.getBean(ArchiveStorageService.class);
            Device device = new Device();
            device.setDeviceName("dev" + suffix);
            device.setDevicePath(Files.createTempDirectory("archive").toString());
            device.setDeviceSize(1L << 30);
            storage.addDevice(device);
            Directory directory = new Directory();
            directory.setDevice(device);
            directory.setDirectoryName("dir" + suffix);
            directory.setDirectorySize(1L << 20);
            storage.addDirectory(directory);
            DocumentClass invoices = new DocumentClass();
            invoices.setName("invoices" + suffix);
            invoices.setDirectory(directory);
            ServiceFactory.getDocumentClassService().createDocumentClass(invoices);
            // The string index is kept because archiveDetails ties the file name template,
            // pattern, action, right condition, association and link to it. The long index only
            // has to reappear by name.
            DocumentClassIndex number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                    new DocumentClassIndex("number", IndexType.STRING));
            ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(), new DocumentClassIndex("amount", IndexType.LONG));
            archiveDetails(invoices, number, directory, suffix);

            // addUserSearchView returns the new view's id; it is turned into text because the
            // following DBManagement calls take the view id as a string.
            String view = String.valueOf(new DBManagement().addUserSearchView(new UserSearchViewTable("orders" + suffix, "Open orders",
                    ViewAccessLevel.PUBLIC, "processes", "anna" + suffix, "")));
            AdvanceSearchVariableTable variable = new AdvanceSearchVariableTable();
            variable.setName("amount");
            variable.setValue("42");
            new DBManagement().replaceAdvanceSearchVariablesInView(view, List.of(variable));
            // Shares the view with the second user; the same "false" flag is what the test looks
            // up with isSearchViewShareExists.
            new DBManagement().addUserSearchViewProtection(new UserSearchViewProtectionTable(view, "bob" + suffix, "false"));
            // A view calendar needs the view entity, so the view is found by name among the first
            // user's views; orElseThrow stops the export if it is absent.
            calendars.createCalendar(ViewCalendar.builder().name("seen" + suffix).view(new DBManagement().GetAllUserSearchViewsForUser("anna" + suffix)
                    .stream().filter(standing -> standing.getViewName().equals("orders" + suffix)).findFirst().orElseThrow())
                    .owner(ServiceFactory.getUserService().getUser("anna" + suffix, true)).build());
            // The three restriction flags are read back in the test as allowWorkdays,
            // allowSaturdays and allowHolidays, so the expected text there is "true false true".
            ProcessCalendar planned = ProcessCalendar.builder().name("planned" + suffix).processDefId("order").processCreateType(ProcessCreateType.FORM)
                    .processCreateRestriction(new ProcessCreateRestriction(true, false, true)).owner(ServiceFactory.getUserService().getUser("anna" + suffix, true)).build();
            // Its criterion reads back as "NUMBER amount GREATER 42" after import.
            planned.getCriteria().add(ProcessCalendarCriteria.builder().type(ProcessCalendarCriteriaType.NUMBER).variableId("amount")
                    .operator(ProcessCalendarCriteriaOperator.GREATER).value("42").build());
            calendars.createCalendar(planned);
            // The set lists the user calendar and then the process calendar, each by id and type;
            // the test expects their names back in this order.
            SpringContext.getBean(CalendarSetService.class).createCalendarSet(new CalendarSet(new CalendarSetName("mine" + suffix),
                    ServiceFactory.getUserService().getUser("anna" + suffix, true), new Calendars(List.of(new CalendarId(calendar, CalendarType.USER),
                    new CalendarId(planned.getId(), CalendarType.PROCESS)))));
            // Owned by the first user, given the introduction gadget and shared with the group;
            // the test reads owner, first gadget and first share back as one string.
            UserDashboard board = (UserDashboard) SpringContext.getBean(DashboardService.class).createDashboard(
                    ServiceFactory.getUserService().getUser("anna" + suffix, true), DashboardProperties.builder().name("board" + suffix).build());
            SpringContext.getBean(DashboardService.class).addGadget(board, SystemGadgetsGenerator.INTRODUCTION);
            SpringContext.getBean(DashboardSharingService.class).shareToGroup(ServiceFactory.getUserService().getGroup("sales" + suffix), board);
            FavouritesSet favourites = new FavouritesSet("daily" + suffix, "Every day", ServiceFactory.getUserService().getUser("anna" + suffix, true));
            // The element points back to its set and is added to the set's list; only the set is
            // passed to save.
            FavouriteElement favourite = new FavouriteElement();
            favourite.setName("Orders");
            favourite.setType("VIEW");
            favourite.setParameter("orders" + suffix);
            favourite.setPosition(1);
            favourite.setNewWindow(true);
            favourite.setSet(favourites);
            favourites.getElements().add(favourite);
            TransactionWrapper.get().doInHibernateTransaction(session -> {
                session.save(favourites);
            });
            SystemTranslationService translations = SpringContext.getBean(SystemTranslationService.class);
            // Uses the first translation source and the first locale listed. The test asks the
            // second program for its own first locale, so both programs must list locales in the
            // same order.
            translations.updateTranslations(List.of(new SystemModifiedTranslationDto(translations.getTranslationSources().get(0),
                    TranslatorScope.SERVER, "greeting" + suffix, "Hello")), Locale.forLanguageTag(translations.getLocales().get(0)));
            // Active, with run dates one year ahead (86_400_000 ms is a day, times 365) and a
            // one-day interval. The test imports with deactivateScheduledTasks=true and expects
            // the task back inactive.
            ScheduledTasksTable report = new ScheduledTasksTable("report" + suffix, "Nightly",
                    true, "com.talrarex.util.scheduledTasks.NoSuchTask", "run", new Date(System.currentTimeMillis() + 86_400_000L * 365),
                    new Date(System.currentTimeMillis() + 86_400_000L * 365), null, 86_400_000L);
            // One user and one e-mail notification; the test expects them back in that order.
            report.getUserNotifications().add(new ScheduledTaskUserNotification(null, report, ServiceFactory.getUserService().getUser("anna" + suffix, true)));
            report.getEmailNotifications().add(new ScheduledTaskEmailNotification(null, report, "report@example.com"));
            SpringContext.getBean(ScheduledTaskService.class).addScheduledTask(report);

            // Fetches the export through the API as admin; any status other than 200 throws, the
            // child does not reach System.exit(0), and the parent's status check fails.
            MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", "GET", "/system/configuration/transfer", null);
            if (response.getStatus() != 200) {
                throw new IllegalStateException(response.getStatus() + " " + response.getContentAsString());
            }
            // Writes the body as UTF-8, the encoding the parent uses to read it back with
            // Files.readString.
            Files.writeString(Paths.get(args[1]), response.getContentAsString(StandardCharsets.UTF_8));
            // Ends the child explicitly with status 0, the value the parent's waitFor check
            // requires.
            System.exit(0);
        }

        /**
         * The class's file name template, its index's pattern and action (mapping the index by id), a
         * group's right and condition on it, its association with a second class, a link joined to
         * its index with a group's right, a process's setting, class, right, template, document view,
         * notification, field and header field, and the order process's replacement variable.
         */
        private static void archiveDetails(DocumentClass invoices, DocumentClassIndex number, Directory directory, String suffix)
                throws Exception {
            // The file name template refers to the index by its name in braces.
            SpringContext.getBean(FileNameService.class).saveTemplate(invoices.getId(), "{number}");
            // A literal pattern (isRegex false) replaces "-" with nothing; the test expects "-"
            // back as the first pattern of the imported index.
            number.setPatterns(new java.util.ArrayList<>(List.of(IndexPattern.builder().pattern("-").replacement("").isRegex(false).build())));
            ServiceFactory.getDocumentClassService().updateIndexInDocumentClass(number.getId(), number);
            // value2 maps the index's id to the variable "number", e.g. id 17 gives "17=number".
            // The test expects the prefix to become the index's new id in the second database.
            DocumentClassAction action = DocumentClassAction.builder().name("start").source("newDocumentInArchive").type("createNewProcess")
                    .value("order").value2(number.getId() + "=number").includeClosed(false).build();
            ServiceFactory.getDocumentClassService().addActionToDocumentClass(invoices.getId(), action);
            // The right's name embeds the class id. The test checks the right under the imported
            // class's id, so the import must rewrite the name.
            Authorization.AddRight("System.Archive.DocClasses." + invoices.getId() + ".read", "sales" + suffix, true, true);
            // The group's condition compares the number index with "A1". The test expects it back
            // as "idx000" followed by the new index id and " = 'A1'", e.g. "idx0005 = 'A1'" for id
            // 5.
            CreateDocumentRightConditionDto condition = new CreateDocumentRightConditionDto();
            condition.setResourceName("sales" + suffix);
            condition.setGroup(true);
            condition.setType(DocumentAuthorizationConditionType.COMPAREVALUES);
            condition.setDocumentClassIndexId(number.getId());
            condition.setOperator("=");
            condition.setValue("A1");
            SpringContext.getBean(DocumentClassProtectionService.class).addDocumentClassRightCondition(invoices.getId(), condition);

            // A second class in the same directory, with its own "number" index, becomes the child
            // in an association that pairs the two number indexes.
            DocumentClass receipts = new DocumentClass();
            receipts.setName("receipts" + suffix);
            receipts.setDirectory(directory);
            ServiceFactory.getDocumentClassService().createDocumentClass(receipts);
            DocumentClassIndex receiptNumber = ServiceFactory.getDocumentClassService().createDocumentClassIndex(receipts.getId(),
                    new DocumentClassIndex("number", IndexType.STRING));
            SpringContext.getBean(DocumentClassAssociationService.class).createDocumentClassAssociation(DocumentClassAssociation.builder()
                    .parentClass(invoices).childClass(receipts).associatedIndexes(new java.util.ArrayList<>(List.of(AssociatedIndexes.builder()
                            .parentIndex(number).childIndex(receiptNumber).build()))).build());

            // addLink returns the new id, which is set back on the link because addLinkIndex and
            // the right's name use it.
            LinkService links = SpringContext.getBean(LinkService.class);
            Link link = new Link();
            link.setName("cases" + suffix);
            link.setId(links.addLink(link));
            Long linkIndex = links.addLinkIndex(LinkIndex.builder().link(link).name("case").type("string").build());
            // Joins the link's index to the invoice class's number index; the test expects the
            // imported connection to point at the new index id.
            links.addLinkConnection(link.getId(), linkIndex, invoices.getId(), number.getId());
            Authorization.AddRight("System.Archive.Links." + link.getId(), "sales" + suffix, true, true);

            // These process settings are keyed by "order" + suffix: a task color, the invoice
            // class, a view right, a document template, a document view, an activity field and a
            // header field.
            SpringContext.getBean(ProcessDataService.class).saveProcessData("order" + suffix, "task", "color", "red");
            ServiceFactory.getProcessService().addDocClassToProcess("order" + suffix, invoices);
            Authorization.AddRight("System.Workflow.Processes.view.order" + suffix, "sales" + suffix, true, true);
            DocumentTemplateTable template = new DocumentTemplateTable();
            template.setTemplateName("offer");
            template.setProcessId("order" + suffix);
            SpringContext.getBean(DocumentTemplateService.class).addDocumentTemplate(template);
            DocumentViewsTable scans = new DocumentViewsTable();
            scans.setDocument_view_name("scans");
            scans.setProc_def_id("order" + suffix);
            scans.setDoc_class_id(invoices.getId());
            SpringContext.getBean(DocumentViewsService.class).addDocumentView(scans);
            SpringContext.getBean(ProcessFieldService.class).saveProcessFields(List.of(ProcessField.builder().variableId("amount")
                    .position(1).build()), "order" + suffix, "approve");
            SpringContext.getBean(ProcessHeaderFieldService.class).saveProcessHeaderFields(List.of(ProcessHeaderField.builder()
                    .type(ProcessHeaderFieldType.PROCESS_NAME).position(1).build()), "order" + suffix);
            // addNotificationDef returns the new definition's id, taken as text for the activity
            // and recipient rows that reference it.
            String notification = String.valueOf(new DBManagement().addNotificationDef(new NotificationDefTable("late", "Late order", null,
                    null, null, null)));
            new DBManagement().addNotificationProcAct(new NotificationProcActTable(notification, "order" + suffix, "approve"));
            new DBManagement().addNotificationRecipient(new NotificationRecipientTable(notification, "user", "bob" + suffix, "false"));
            // Opens the package of the "order" process, which the replacement below refers to by
            // the plain id "order". The test opens the same package in the second program before
            // importing.
            OrderProcess.openPackage();
            NewReplacementDto replacement = new NewReplacementDto();
            replacement.setProcessDefId("order");
            replacement.setVariableId("amount");
            replacement.setType("EMAIL");
            SpringContext.getBean(ReplacementService.class).saveReplacement(replacement);
        }
    }

    /**
     * Builds a POST to the import endpoint under the API servlet path, with the import options in
     * the query string and the configuration as a UTF-8 JSON body, and dispatches it as admin.
     */
    private static MockHttpServletResponse importing(Tomcat tomcat, String configuration, String query) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", "/system/configuration/transfer/import?" + query);
        request.addHeader("Accept", "application/json");
        request.setContentType("application/json");
        request.setCharacterEncoding("UTF-8");
        request.setContent(configuration.getBytes(StandardCharsets.UTF_8));
        return DispatcherCall.call(tomcat, "api-servlet", request, "admin");
    }

    @Test
    void theFirstProgramsConfigurationStandsInTheSecond(Tomcat tomcat) throws Exception {
        JsonNode root = JSON.readTree(exported);
        // The export must already contain both users, while the fresh second database must hold
        // neither.
        List<String> users = names(root.path("users").path("list"), "userName");
        assertTrue(users.containsAll(List.of("anna" + SUFFIX, "bob" + SUFFIX)), exported);
        assertNull(ServiceFactory.getUserService().getUser("anna" + SUFFIX, true), "the second database starts empty");

        // This group exists only in the second program and is named below as the default group for
        // imported users.
        ServiceFactory.getUserService().createGroup(new UserGroup("newcomers" + SUFFIX));
        OrderProcess.openPackage();
        // with() returns the existing object or creates it, and putArray replaces any "list"
        // there. This adds one global policy entry naming the strict profile; the test later
        // checks isAssignedGlobally.
        ObjectNode global = ((ObjectNode) root).with("passwordPolicy").with("globalPasswordPolicy").putArray("list").addObject();
        global.put("userProfileKey", "strict" + SUFFIX);
        // Imports with a default password and default group and with scheduled tasks switched off.
        JsonNode answer = DispatcherCall.json(importing(tomcat, root.toString(),
                "defaultPassword=Start123&defaultGroup=newcomers" + SUFFIX + "&deactivateScheduledTasks=true"));
        assertTrue(answer.get("success").asBoolean(), answer.toString());

        User anna = ServiceFactory.getUserService().getUser("anna" + SUFFIX, true, "groups");
        assertNotNull(anna, answer.toString());
        // The imported user's password is the hash of the default password given on import.
        assertEquals(ServiceFactory.getUserService().hashPassword("Start123"), anna.getPassword());
        // The user keeps its exported group and also joins the default group.
        assertEquals(Set.of("sales" + SUFFIX, "newcomers" + SUFFIX),
                anna.getGroups().stream().map(UserGroup::getName).collect(Collectors.toSet()));
        assertNotNull(ServiceFactory.getUserService().getUser("bob" + SUFFIX, true));
        assertNotNull(ServiceFactory.getStructureService().getOrganizationalUnit("S" + SUFFIX));

        DocumentClass invoices = ServiceFactory.getDocumentClassService().getDocumentClass("invoices" + SUFFIX, "indexes");
        assertEquals(Set.of("number", "amount"),
                invoices.getIndexes().stream().map(DocumentClassIndex::getName).collect(Collectors.toSet()));
        // The number index's id in the second database; the following checks expect every
        // reference to the index to use this new id.
        Long number = invoices.getIndexes().stream().filter(index -> index.getName().equals("number")).findFirst().get().getId();
        assertEquals("{number}", SpringContext.getBean(FileNameService.class).getFileNameTemplateForDocumentClass(invoices.getId()));
        assertEquals("-", invoices.getIndexes().stream().filter(index -> index.getName().equals("number")).findFirst().get()
                .getPatterns().get(0).getPattern());
        assertEquals(number + "=number", ServiceFactory.getDocumentClassService().getDocumentClass("invoices" + SUFFIX, "actions")
                .getActions().iterator().next().getValue2(), "the action maps the imported index");
        // These checks compare CheckRight with 0 for rights whose names carry the imported class,
        // link and process ids.
        assertEquals(0, Authorization.CheckRight("System.Archive.DocClasses." + invoices.getId() + ".read", "sales" + SUFFIX, true));
        assertEquals("idx000" + number + " = 'A1'", SpringContext.getBean(DocumentProtectionService.class)
                .getDocumentProtection(invoices.getId()).get(0).getCondition());
        assertEquals("receipts" + SUFFIX, SpringContext.getBean(DocumentClassAssociationService.class)
                .getDocClassAssociationsForParentDocClass(invoices.getId()).get(0).getChildClass().getName());
        // The link is found by name, and its only connection must lead to the imported number
        // index.
        Link link = SpringContext.getBean(LinkService.class).getByName("cases" + SUFFIX);
        assertEquals(List.of(number), SpringContext.getBean(LinkService.class).getLinkConnectionsForLink(link.getId(),
                LinkConnection.JOIN_DOCUMENT_CLASS_INDICES).stream().map(connection -> connection.getDocumentClassIndex().getId())
                .collect(Collectors.toList()));
        assertEquals(0, Authorization.CheckRight("System.Archive.Links." + link.getId(), "sales" + SUFFIX, true));
        assertEquals("red", SpringContext.getBean(ProcessDataService.class).getProcessData("order" + SUFFIX, "task", "color"));
        assertEquals("invoices" + SUFFIX, ServiceFactory.getDocumentClassService().getDocumentClassesForProcess("order" + SUFFIX).get(0).getName());
        assertEquals(0, Authorization.CheckRight("System.Workflow.Processes.view.order" + SUFFIX, "sales" + SUFFIX, true));
        assertNotNull(SpringContext.getBean(DocumentTemplateService.class).getByNameAndProcess("offer", "order" + SUFFIX));
        String notification = String.valueOf(new DBManagement().getNotificationDefByProcessDefId("order" + SUFFIX).get(0).getId());
        assertEquals("approve", new DBManagement().getNotificationProcActByNotificationDefId(notification).get(0).getActivityDefId());
        assertEquals("bob" + SUFFIX, new DBManagement().getNotificationRecipientByNotificationDefId(notification).get(0).getRecipientVal());
        assertEquals("amount", SpringContext.getBean(ProcessFieldService.class).getProcessFields("order" + SUFFIX, "approve").get(0)
                .getVariableId());
        assertEquals(ProcessHeaderFieldType.PROCESS_NAME, SpringContext.getBean(ProcessHeaderFieldService.class)
                .getProcessHeaderFields("order" + SUFFIX).get(0).getType());
        assertTrue(SpringContext.getBean(ReplacementService.class).getAll().stream()
                .anyMatch(replacement -> replacement.getProcessDefId().equals("order") && replacement.getVariableId().equals("amount")));
        assertEquals(invoices.getId(), SpringContext.getBean(DocumentViewsService.class).getDocumentViewsByProcessDefId("order" + SUFFIX)
                .get(0).getDoc_class_id());
        // The view is found by name among the first user's views; its variable and its share to
        // the second user must come back with it.
        UserSearchViewTable view = new DBManagement().GetAllUserSearchViewsForUser("anna" + SUFFIX).stream()
                .filter(candidate -> candidate.getViewName().equals("orders" + SUFFIX)).findFirst().get();
        assertEquals("public", view.getAccessLevel());
        assertEquals(List.of("amount"), new DBManagement().GetAllAdvanceSearchVariableInView(String.valueOf(view.getId())).stream()
                .map(AdvanceSearchVariableTable::getName).collect(Collectors.toList()));
        assertTrue(new DBManagement().isSearchViewShareExists(String.valueOf(view.getId()), "bob" + SUFFIX, "false"));
        // The dashboard's owner, first gadget and first share are all read inside one session,
        // then returned as "owner gadget group".
        String board = TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<String>) session -> {
            UserDashboard dashboard = session.createQuery("from UserDashboard where name = :name", UserDashboard.class)
                    .setParameter("name", "board" + SUFFIX).uniqueResult();
            return dashboard.getOwner().getUserName() + " " + dashboard.getGadgetList().get(0).getKey() + " "
                    + ((GroupShare) dashboard.getDashboardShares().get(0)).getGroup().getName();
        });
        assertEquals("anna" + SUFFIX + " " + SystemGadgetsGenerator.INTRODUCTION + " sales" + SUFFIX, board);
        // The set's name, description and first element's fields are compared as one list of
        // strings; position and flag are converted to text.
        FavouritesSet favourites = SpringContext.getBean(FavouritesService.class).getUserFavourites(anna).iterator().next();
        FavouriteElement favourite = favourites.getElements().get(0);
        assertEquals(List.of("daily" + SUFFIX, "Every day", "Orders", "VIEW", "orders" + SUFFIX, "1", "true"), List.of(favourites.getName(),
                favourites.getDescription(), favourite.getName(), favourite.getType(), favourite.getParameter(),
                String.valueOf(favourite.getPosition()), String.valueOf(favourite.isNewWindow())));
        assertTrue(SpringContext.getBean(SystemTranslationProvider.class).getModifiedTranslations(Locale.forLanguageTag(SpringContext
                .getBean(SystemTranslationService.class).getLocales().get(0))).stream()
                .anyMatch(translation -> translation.getKey().equals("greeting" + SUFFIX) && translation.getValue().equals("Hello")), answer.toString());
        // The task must exist but be inactive, because of deactivateScheduledTasks=true.
        ScheduledTasksTable task = TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<ScheduledTasksTable>) session -> session
                .createQuery("from " + ScheduledTasksTable.class.getName() + " where name = :name", ScheduledTasksTable.class)
                .setParameter("name", "report" + SUFFIX).uniqueResult());
        assertNotNull(task);
        assertFalse(task.getIs_active());
        // Loads the task again by id in a new session to read its notifications: user names first,
        // then e-mail addresses.
        assertEquals(List.of("anna" + SUFFIX, "report@example.com"), TransactionWrapper.get().doInHibernateTransaction(
                (TransactionWrapper.HibernateCallable<List<String>>) session -> {
                    ScheduledTasksTable kept = session.get(ScheduledTasksTable.class, task.getId());
                    return Stream.concat(kept.getUserNotifications().stream().map(userNotification -> userNotification.getUser().getUserName()),
                            kept.getEmailNotifications().stream().map(ScheduledTaskEmailNotification::getEmail)).collect(Collectors.toList());
                }));
        // The import answer reports the user under data.imported.USERS.
        assertTrue(answer.path("data").path("imported").path("USERS").toString().contains("anna" + SUFFIX));

        // The room is found by name; the test then checks its overlap setting and that it belongs
        // to the imported "small" group.
        CalendarResource room = SpringContext.getBean(CalendarResourceService.class).getCalendarResources()
                .stream().filter(candidate -> candidate.getName().equals("room" + SUFFIX)).findFirst().orElseThrow();
        assertEquals(CalendarResourceOverlappingEventsOptions.ALLOW, room.getAllowOverlappingEvents());
        List<CalendarResourceGroupDto> resourceGroups = SpringContext.getBean(CalendarResourceGroupFacade.class).getAllCalendarResourceGroups();
        CalendarResourceGroupDto small = resourceGroups.stream().filter(group -> group.name().equals("small" + SUFFIX)).findFirst().orElseThrow();
        assertEquals(small.id(), room.getResourceGroupId());
        // Joins the small group's description with its parent's name, e.g. "Small rooms" and
        // "rooms" + suffix.
        assertEquals("Small rooms rooms" + SUFFIX, small.description() + " " + resourceGroups.stream()
                .filter(group -> group.id() == small.parentResourceGroupId()).findFirst().orElseThrow().name());
        // Each HQL query concatenates the fields into one line and expects a single row: the user
        // calendar joined to its share, and the external calendar with its sync interval.
        assertEquals(List.of("team" + SUFFIX + " #00f anna" + SUFFIX + " sales" + SUFFIX + " EDIT", "feed" + SUFFIX + " 60 bob" + SUFFIX),
                TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<List<String>>) session -> List.of(
                session.createQuery("select c.name || ' ' || c.color || ' ' || c.owner.userName || ' ' || s.groupName || ' ' || s.permissionLevel from "
                        + UserCalendar.class.getName() + " c, " + UserCalendarShare.class.getName() + " s where s.calendarId = c.id and c.name = :name",
                        String.class).setParameter("name", "team" + SUFFIX).uniqueResult(),
                session.createQuery("select c.name || ' ' || c.syncIntervalMinutes || ' ' || c.owner.userName from " + ExternalCalendar.class.getName()
                        + " c where c.name = :name", String.class).setParameter("name", "feed" + SUFFIX).uniqueResult())));
        // Reads the view calendar's view name and the process calendar's settings, restriction
        // flags and first criterion as text.
        assertEquals(List.of("seen" + SUFFIX + " orders" + SUFFIX, "planned" + SUFFIX + " order FORM true false true NUMBER amount GREATER 42"),
                TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<List<String>>) session -> {
                    ViewCalendar seen = session.createQuery("from " + ViewCalendar.class.getName() + " where name = :name", ViewCalendar.class)
                            .setParameter("name", "seen" + SUFFIX).uniqueResult();
                    ProcessCalendar planned = session.createQuery("from " + ProcessCalendar.class.getName() + " where name = :name", ProcessCalendar.class)
                            .setParameter("name", "planned" + SUFFIX).uniqueResult();
                    ProcessCalendarCriteria criteria = planned.getCriteria().iterator().next();
                    return List.of(seen.getName() + " " + seen.getView().getViewName(), String.join(" ", planned.getName(), planned.getProcessDefId(),
                            planned.getProcessCreateType().name(), String.valueOf(planned.getProcessCreateRestriction().allowWorkdays()),
                            String.valueOf(planned.getProcessCreateRestriction().allowSaturdays()),
                            String.valueOf(planned.getProcessCreateRestriction().allowHolidays()), criteria.getType().name(), criteria.getVariableId(),
                            criteria.getOperator().name(), criteria.getValue()));
                }));
        // Resolves each calendar id in the set to the calendar's name, in the set's order.
        assertEquals(List.of("team" + SUFFIX, "planned" + SUFFIX), TransactionWrapper.get().doInHibernateTransaction(
                (TransactionWrapper.HibernateCallable<List<String>>) session -> session.createQuery("from " + CalendarSet.class.getName()
                        + " where name = :name", CalendarSet.class).setParameter("name", "mine" + SUFFIX).uniqueResult().calendars().calendars()
                        .stream().map(id -> session.get(Calendar.class, id.id()).getName()).collect(Collectors.toList())));
        // The LDAP domain and the password policy come back with their server, minimum length,
        // global assignment from the edited JSON, and group.
        assertEquals("localhost", SpringContext.getBean(DomainService.class).getByName("ldap" + SUFFIX).getDomainServerAdres());
        PasswordPolicyProfile policy = TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<PasswordPolicyProfile>) session -> session
                .createQuery("from " + PasswordPolicyProfile.class.getName() + " where profileKey = :key", PasswordPolicyProfile.class)
                .setParameter("key", "strict" + SUFFIX).uniqueResult());
        assertEquals(12L, policy.getMinPasswordLength());
        assertTrue(policy.isAssignedGlobally());
        assertEquals(Set.of("sales" + SUFFIX), policy.getGroups().stream().map(UserGroup::getName).collect(Collectors.toSet()));
        // getSubstituteUsers for the second user must list the first one, as the substitution set
        // up in FirstProgram links them.
        assertEquals(List.of("anna" + SUFFIX), SpringContext.getBean(SubstitutionService.class).getSubstituteUsers("bob" + SUFFIX).stream()
                .map(User::getUserName).collect(Collectors.toList()));

        // a second import skips what stands already
        JsonNode again = DispatcherCall.json(importing(tomcat, exported, "defaultPassword=Start123"));
        // This time the existing user is reported among the warnings, and no USERS entry appears
        // under imported.
        assertTrue(again.path("data").path("warnings").toString().contains("anna" + SUFFIX), again.toString());
        assertTrue(again.path("data").path("imported").path("USERS").isMissingNode(), again.toString());
    }

    @Test
    void aUserOfAMissingGroupIsRefusedAndReported(Tomcat tomcat) throws Exception {
        // Copies the first exported user, renames it and replaces its groups with a group that
        // does not exist; only this user is sent.
        ObjectNode carl = ((ObjectNode) JSON.readTree(exported).path("users").path("list").get(0)).deepCopy();
        carl.put("userName", "carl" + SUFFIX);
        carl.putArray("groups").add("missing" + SUFFIX);
        ObjectNode root = JSON.createObjectNode();
        root.putObject("users").putArray("list").add(carl);

        JsonNode answer = DispatcherCall.json(importing(tomcat, root.toString(), "defaultPassword=Start123"));
        // The import as a whole reports success even though it refuses this entry.
        assertTrue(answer.get("success").asBoolean(), answer.toString());
        JsonNode refused = answer.path("data").path("refused");
        // There is exactly one refusal; it has the missing-group error type, its message names the
        // user, and the user is not created.
        assertEquals(1, refused.size(), answer.toString());
        assertEquals("USERS_GROUP_NOT_EXIST", refused.get(0).get("errorType").asText());
        assertTrue(refused.get(0).get("errorMessage").asText().contains("carl" + SUFFIX));
        assertNull(ServiceFactory.getUserService().getUser("carl" + SUFFIX, true));
    }

    /**
     * Turns a JSON array into the text of one field of each element; an element without the field
     * yields an empty string through path().asText().
     */
    private static List<String> names(JsonNode list, String field) {
        return java.util.stream.StreamSupport.stream(list.spliterator(), false).map(node -> node.path(field).asText())
                .collect(Collectors.toList());
    }
}
