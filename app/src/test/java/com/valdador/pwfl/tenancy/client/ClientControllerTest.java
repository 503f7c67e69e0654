package com.valdador.pwfl.tenancy.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.datasource.TenantRoutingDataSource;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.util.SpringContext;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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
    private static final String DB = "pwfl_test_second_client";
    private static final String SERVER = "jdbc:postgresql://localhost:5432/";
    private static final ObjectMapper JSON = new ObjectMapper();

    private static JsonNode call(Tomcat tomcat, String method, String path, String body) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, ADMIN, method, "/multitenancy/clients" + path, body);
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return response.getContentAsString().isEmpty() ? null : JSON.readTree(response.getContentAsString());
    }

    private static JsonNode listed(Tomcat tomcat, String clientId) throws Exception {
        for (JsonNode client : call(tomcat, "GET", "/get", null)) {
            if (clientId.equals(client.path("clientId").asText())) {
                return client;
            }
        }
        return null;
    }

    /** What the program's restart does with the tenancy configuration: read again, a pool for each client. */
    private static void restart() throws Exception {
        TenantRoutingDataSource routing = SpringContext.getBean(TenantRoutingDataSource.class);
        routing.getResolvedDataSources().values().stream().filter(pool -> pool != DataSourceFactory.getDataSource())
                .forEach(pool -> ((HikariDataSource) pool).close());
        Configuration.init();
        routing.afterPropertiesSet();
    }

    private static String catalog(Connection connection) {
        try (connection) {
            return connection.getCatalog();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aClientRestoredFromTheReferenceIsListedAndDeleted(Tomcat tomcat) throws Exception {
        String reference;
        try (Connection connection = DataSourceFactory.getDataSource().getConnection()) {
            reference = connection.getCatalog();
        }
        call(tomcat, "POST", "/reference", "{\"dbName\":\"" + reference + "\",\"dbUsername\":\"postgres\",\"dbPassword\":\"\"}");
        assertEquals(reference, call(tomcat, "GET", "/reference", null).path("dbName").asText());
        assertEquals("postgres", call(tomcat, "GET", "/defaults", null).path("dbUsername").asText());
        restart();
        try {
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
            assertTrue(client.path("unsynchronized").asBoolean());
            assertTrue(client.path("phantom").asBoolean(), "known to the running system after its restart only");

            restart();
            assertFalse(listed(tomcat, CLIENT).path("phantom").asBoolean());
            call(tomcat, "POST", "/synchronize/" + CLIENT, null);
            assertFalse(listed(tomcat, CLIENT).path("unsynchronized").asBoolean());
            String[] read = new String[1];
            TenantAction.get().tenant(CLIENT, () -> read[0] = catalog(DBUtils.connectToDB()));
            assertEquals(DB, read[0], "the client's requests read its database");

            call(tomcat, "DELETE", "/delete/" + CLIENT, null);
            assertEquals(null, listed(tomcat, CLIENT));
        } finally {
            call(tomcat, "DELETE", "/delete/" + CLIENT, null);
            restart();
            try (Connection connection = DataSourceFactory.getDataSource().getConnection(); Statement statement = connection.createStatement()) {
                statement.execute("drop database if exists " + DB + " with (force)");
            }
        }
    }
}
