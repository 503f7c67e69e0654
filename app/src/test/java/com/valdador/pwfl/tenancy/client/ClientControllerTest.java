/*
 * Drives the multitenancy client API as the administrator against a local PostgreSQL server,
 * creating real databases for test clients and dropping them in finally blocks. restart() redoes
 * by hand what the program's restart does to tenancy. It closes the client pools other than the
 * program's own, reloads the configuration, rebuilds the routing data source and refills
 * TenantRegistry through reflection. The tests check the new databases over plain JDBC connections
 * as postgres with an empty password. They read through TenantAction to see which database a
 * tenant's requests reach.
 */
package com.valdador.pwfl.tenancy.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.tenancy.TenantRegistry;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.ConfigurationService;
import com.valdador.pwfl.tenancy.datasource.TenantRoutingDataSource;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.tenancy.synchronization.xpdl.XpdlSynchronizationManager;
import com.valdador.pwfl.util.SpringContext;
import com.zaxxer.hikari.HikariDataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The clients of the tenancy configuration under /api/multitenancy/clients, as the administrator: a
 * client added with a database of its own on this machine's PostgreSQL, restored from the reference
 * database (here the program's own), listed, known to the system once it restarts, synchronized, read by
 * the client's requests, and deleted.
 */
@ExtendWith(StartedTomcat.class)
class ClientControllerTest {

    private static final String ADMIN = "admin";
    private static final String CLIENT = "second";
    /**
     * A fixed name, unlike the other tests' timestamped ones, so the first test's finally block
     * can drop it with if exists.
     */
    private static final String DB = "pwfl_test_second_client";
    /**
     * Server URL without a database; the client's database name is appended to it both for the
     * client's dbUrl and for the test's own JDBC connections.
     */
    private static final String SERVER = "jdbc:postgresql://localhost:5432/";
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Every client call must answer 200; an empty body comes back as null instead of being parsed.
     */
    private static JsonNode call(Tomcat tomcat, String method, String path, String body) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, ADMIN, method, "/multitenancy/clients" + path, body);
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return response.getContentAsString().isEmpty() ? null : JSON.readTree(response.getContentAsString());
    }

    private static JsonNode listed(Tomcat tomcat, String clientId) throws Exception {
        // Scans the full list from /get; null means that no listed client has the id.
        for (JsonNode client : call(tomcat, "GET", "/get", null)) {
            if (clientId.equals(client.path("clientId").asText())) {
                return client;
            }
        }
        return null;
    }

    /** What the program's restart does with the tenancy configuration: read again, a pool and a tenant for each client. */
    private static void restart() throws Exception {
        TenantRoutingDataSource routing = SpringContext.getBean(TenantRoutingDataSource.class);
        // Every resolved pool except the program's default data source is closed before the
        // rebuild, so the old client pools do not stay open; each is cast to HikariDataSource, so
        // another pool type would fail here.
        routing.getResolvedDataSources().values().stream().filter(pool -> pool != DataSourceFactory.getDataSource())
                .forEach(pool -> ((HikariDataSource) pool).close());
        // The configuration is read again before afterPropertiesSet, so that the routing data
        // source resolves its pools from the reloaded clients.
        Configuration.init();
        routing.afterPropertiesSet();
        TenantRegistry registry = TenantRegistry.getInstance();
        // The registry's tenants map is private; it is emptied and the private initialize is run
        // again, so that the tenants come from the reloaded configuration alone.
        Field tenants = TenantRegistry.class.getDeclaredField("tenants");
        tenants.setAccessible(true);
        ((Map<?, ?>) tenants.get(registry)).clear();
        Method initialize = TenantRegistry.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        initialize.invoke(registry);
    }

    private static String catalog(Connection connection) {
        // try (connection) closes the connection once its catalog is read, so callers pass a
        // freshly opened one; SQLException is rethrown unchecked so the helper fits inside a
        // lambda.
        try (connection) {
            return connection.getCatalog();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int groups(Connection connection, String name) throws SQLException {
        // Counts user groups with the given name; like count, it closes the connection it is
        // given.
        return count(connection, "pm_usergroups where name = '" + name + "'");
    }

    private static int count(Connection connection, String rows) throws SQLException {
        // Both the given connection and the result set are closed here; rows is the text after
        // from, a table name optionally followed by a where clause.
        try (connection; ResultSet count = connection.createStatement().executeQuery("select count(*) from " + rows)) {
            count.next();
            return count.getInt(1);
        }
    }

    /**
     * Package calls return the raw body, which the test searches as text or compares with an empty
     * JSON array.
     */
    private static String packages(Tomcat tomcat, String method, String path) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, ADMIN, method, "/multitenancy/packages/" + path, null);
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return response.getContentAsString();
    }

    @Test
    void aClientRestoredFromTheReferenceIsListedAndDeleted(Tomcat tomcat) throws Exception {
        String reference;
        // The program's own database serves as the reference; its catalog is the database name the
        // API is given.
        try (Connection connection = DataSourceFactory.getDataSource().getConnection()) {
            reference = connection.getCatalog();
        }
        // Sets the reference to that catalog with postgres and an empty password; the two GETs
        // then check that it was stored and that the defaults name postgres as their user.
        call(tomcat, "POST", "/reference", "{\"dbName\":\"" + reference + "\",\"dbUsername\":\"postgres\",\"dbPassword\":\"\"}");
        assertEquals(reference, call(tomcat, "GET", "/reference", null).path("dbName").asText());
        assertEquals("postgres", call(tomcat, "GET", "/defaults", null).path("dbUsername").asText());
        // Applies the tenancy configuration as a program restart would before any client is added.
        restart();
        // Whatever fails from here on, the finally block deletes the client, applies the
        // configuration again and drops the database with force, which also ends open connections
        // to it.
        try {
            // With schemaSource reference, the client's new database is restored from the
            // reference, which is why the check below finds the reference's admin user in it.
            call(tomcat, "POST", "/addchange", "{\"clientId\":\"" + CLIENT + "\",\"name\":\"Second client\",\"dbName\":\"" + DB
                    + "\",\"dbUrl\":\"" + SERVER + DB + "\",\"schemaSource\":\"reference\"}");
            try (Connection connection = DriverManager.getConnection(SERVER + DB, "postgres", "");
                    ResultSet admin = connection.createStatement().executeQuery("select count(*) from pm_users where username = 'admin'")) {
                admin.next();
                assertEquals(1, admin.getInt(1), "the reference's users are in the client's database");
            }
            JsonNode client = listed(tomcat, CLIENT);
            assertEquals(DB, client.path("dbName").asText());
            assertEquals("postgres", client.path("dbUsername").asText());
            // Freshly added, the client is reported unsynchronized and phantom, since the running
            // tenant registry has not been rebuilt since the add.
            assertTrue(client.path("unsynchronized").asBoolean());
            assertTrue(client.path("phantom").asBoolean(), "known to the running system after its restart only");
            // renamed on the list's form, whose password field holds what the list sent
            call(tomcat, "POST", "/addchange", "{\"formerId\":\"" + CLIENT + "\",\"clientId\":\"" + CLIENT
                    + "\",\"name\":\"Second client, renamed\",\"dbPassword\":\"" + client.path("dbPassword").asText() + "\"}");
            // The client was added without a password, so after the form posts back the list's
            // value, its stored password must still equal the defaults'.
            Configuration stored = SpringContext.getBean(ConfigurationService.class).getConfiguration();
            assertEquals(stored.getDefaults().getDatabase().getPassword(), stored.getClient(CLIENT).getDatabase().getPassword(),
                    "the client keeps its database password");

            // Once the configuration is applied again, the registry knows the client and phantom
            // turns false.
            restart();
            assertFalse(listed(tomcat, CLIENT).path("phantom").asBoolean());
            call(tomcat, "POST", "/synchronize/" + CLIENT, null);
            assertFalse(listed(tomcat, CLIENT).path("unsynchronized").asBoolean());
            String[] read = new String[1];
            // Runs as the client's tenant; catalog opens a connection through DBUtils and closes
            // it, and the one-element array carries the name out of the lambda.
            TenantAction.get().tenant(CLIENT, () -> read[0] = catalog(DBUtils.connectToDB()));
            assertEquals(DB, read[0], "the client's requests read its database");
            // A group name unique to this run, so both counts below start from zero.
            String group = "g" + System.nanoTime();
            MockHttpServletResponse synced = DispatcherCall.api(tomcat, ADMIN, "POST", "/multitenancy/groups/sync",
                    "{\"clients\":[\"" + CLIENT + "\"],\"groups\":[{\"name\":\"" + group + "\"}]}");
            assertEquals(200, synced.getStatus(), synced.getContentAsString());
            // The group is found in the client's database over a direct JDBC connection, and not
            // in the program's own.
            assertEquals(1, groups(DriverManager.getConnection(SERVER + DB, "postgres", ""), group), "Hibernate writes the client's database");
            assertEquals(0, groups(DataSourceFactory.getDataSource().getConnection(), group));

            // the reference's packages (one opened there) missing from the client's database: out of sync until synchronized
            TenantAction.get().defaultTenant(() -> {
                try {
                    // openPackage throws checked exceptions, which this lambda cannot pass on, so
                    // they are wrapped unchecked.
                    OrderProcess.openPackage();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            try (Connection connection = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement statement = connection.createStatement()) {
                // Empties both package tables of the client's database, data rows before the
                // package rows.
                statement.execute("delete from shkxpdldata");
                statement.execute("delete from shkxpdls");
            }
            // The check runs here, so the out-of-sync list is computed from the emptied tables
            // before it is read.
            SpringContext.getBean(XpdlSynchronizationManager.class).check();
            String outOfSync = packages(tomcat, "GET", "outOfSync");
            assertTrue(outOfSync.contains("\"clientId\":\"" + CLIENT + "\""), outOfSync);
            // After synchronizing all packages the out-of-sync list is empty, and the client's
            // package table has as many rows as the reference's.
            packages(tomcat, "POST", "synchronize");
            assertEquals("[]", packages(tomcat, "GET", "outOfSync"));
            assertEquals(count(DataSourceFactory.getDataSource().getConnection(), "shkxpdls"),
                    count(DriverManager.getConnection(SERVER + DB, "postgres", ""), "shkxpdls"), "the client has the reference's package versions");

            // The delete inside the try is the test's last check; the finally repeats it, and
            // since call asserts 200, a second delete of a gone client must answer 200 too.
            call(tomcat, "DELETE", "/delete/" + CLIENT, null);
            assertEquals(null, listed(tomcat, CLIENT));
        } finally {
            call(tomcat, "DELETE", "/delete/" + CLIENT, null);
            // Applied after the delete, so that the client's pool, still resolved until now, is
            // closed before its database is dropped.
            restart();
            try (Connection connection = DataSourceFactory.getDataSource().getConnection(); Statement statement = connection.createStatement()) {
                statement.execute("drop database if exists " + DB + " with (force)");
            }
        }
    }

    /**
     * A client cloned from the default client (whose database is config/database.properties'), and one
     * restored from the reference database set right before, with no restart between.
     */
    @Test
    void clientsAreClonedFromTheDefaultClientAndRestoredFromTheReferenceJustSet(Tomcat tomcat) throws Exception {
        String reference;
        try (Connection connection = DataSourceFactory.getDataSource().getConnection()) {
            reference = connection.getCatalog();
        }
        // With the reference cleared, the restored client below can only succeed if the reference
        // posted just before it is used at once.
        Configuration.getInstance().setReferenceDatabase(null); // as a start without a reference loads it
        // Database names made from the reference's name and nanoTime, so each run gets new ones.
        String cloned = reference + "_cloned_" + System.nanoTime();
        String restored = reference + "_restored_" + System.nanoTime();
        try {
            // schemaSource client copies the database of the client named in schemaFromClient,
            // here the configuration's default database.
            call(tomcat, "POST", "/addchange", "{\"clientId\":\"cloned\",\"dbName\":\"" + cloned + "\",\"dbUrl\":\"" + SERVER + cloned
                    + "\",\"schemaSource\":\"client\",\"schemaFromClient\":\"" + Configuration.getInstance().getDefaultDatabase() + "\"}");
            call(tomcat, "POST", "/reference", "{\"dbName\":\"" + reference + "\",\"dbUsername\":\"postgres\",\"dbPassword\":\"\"}");
            call(tomcat, "POST", "/addchange", "{\"clientId\":\"restored\",\"dbName\":\"" + restored + "\",\"dbUrl\":\"" + SERVER + restored
                    + "\",\"schemaSource\":\"reference\"}");
            // Both new databases must hold the reference's admin user, checked over direct JDBC
            // connections that count closes.
            for (String db : new String[] {cloned, restored}) {
                assertEquals(1, count(DriverManager.getConnection(SERVER + db, "postgres", ""), "pm_users where username = 'admin'"), db);
            }
        } finally {
            call(tomcat, "DELETE", "/delete/cloned", null);
            call(tomcat, "DELETE", "/delete/restored", null);
            try (Connection connection = DataSourceFactory.getDataSource().getConnection(); Statement statement = connection.createStatement()) {
                statement.execute("drop database if exists " + cloned + " with (force)");
                statement.execute("drop database if exists " + restored + " with (force)");
            }
        }
    }

    /** A client whose database user may not create tables in its new database: the restore's failure is told, not taken for success. */
    @Test
    void restoreTheClientsUserCannotReplayFails(Tomcat tomcat) throws Exception {
        // catalog closes this connection after reading its name.
        String reference = catalog(DataSourceFactory.getDataSource().getConnection());
        String db = reference + "_plain_" + System.nanoTime();
        try (Connection connection = DataSourceFactory.getDataSource().getConnection(); Statement statement = connection.createStatement()) {
            // A login role with no further grants, made the client's database user below; the
            // finally block drops it.
            statement.execute("create role pwfl_test_plain login");
        }
        try {
            call(tomcat, "POST", "/reference", "{\"dbName\":\"" + reference + "\",\"dbUsername\":\"postgres\",\"dbPassword\":\"\"}");
            MockHttpServletResponse added = DispatcherCall.api(tomcat, ADMIN, "POST", "/multitenancy/clients/addchange", "{\"clientId\":\"plain\",\"dbName\":\""
                    + db + "\",\"dbUrl\":\"" + SERVER + db + "\",\"dbUsername\":\"pwfl_test_plain\",\"schemaSource\":\"reference\"}");
            assertEquals(500, added.getStatus(), added.getContentAsString());
        } finally {
            // This client may never have been stored, yet call requires the delete to answer 200.
            call(tomcat, "DELETE", "/delete/plain", null);
            try (Connection connection = DataSourceFactory.getDataSource().getConnection(); Statement statement = connection.createStatement()) {
                statement.execute("drop database if exists " + db + " with (force)");
                statement.execute("drop role if exists pwfl_test_plain");
            }
        }
    }
}
