/*
 * Calls two package-information endpoints as admin. The first reports that order.xpdl is loaded,
 * under package id form_test. The second compares the package's variables with the values already
 * stored in the process's index table pm_idx_order, and lists the variables whose values don't
 * fit.
 */
package com.valdador.pwfl.web.controller.xpdl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;

import javax.sql.DataSource;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The packages' information through the API: whether a package file is loaded, and the variables
 * whose new type the stored values of their process's index table cannot keep.
 */
@ExtendWith(StartedTomcat.class)
class PackageInfoControllerTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void aLoadedPackageAndAVariableWhoseTypeItsStoredValuesCannotKeep(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        JsonNode loaded = JSON.readTree(DispatcherCall.api(tomcat, "admin", "GET", "/xpdlInfo/checkLoaded?xpdlFilename=order.xpdl", null)
                .getContentAsString());
        // The parsed reply is the failure message, so a wrong package id shows the whole answer.
        assertEquals("form_test", loaded.get("packageId").asText(), loaded.toString());

        JdbcTemplate jdbc = new JdbcTemplate(SpringContext.getBean("dataSource", DataSource.class));
        // Drops any table left from an earlier run first, so the CREATE that follows can't fail on
        // it.
        jdbc.execute("DROP TABLE IF EXISTS pm_idx_order");
        jdbc.execute("CREATE TABLE pm_idx_order (processid varchar(100), amount varchar(20))");
        try {
            // Stores the text ten in the amount column; the endpoint must report amount because
            // its type in the package can't keep that value.
            jdbc.update("INSERT INTO pm_idx_order VALUES ('1_form_test_order', 'ten')");
            // Built by hand so the package's text can go as the xpdl request parameter; the Accept
            // header asks for a JSON reply.
            MockHttpServletRequest request = DispatcherCall.request(tomcat, "GET", "/api", "/xpdlInfo/databaseChanges/xpdl");
            request.addHeader("Accept", "application/json");
            request.addParameter("xpdl", new String(OrderProcess.class.getResourceAsStream("/form/order.xpdl").readAllBytes(), StandardCharsets.UTF_8));
            JsonNode changes = JSON.readTree(DispatcherCall.call(tomcat, "api-servlet", request, "admin").getContentAsString());
            // Compares the whole reply, so any other variable reported would also fail the test.
            assertEquals("[{\"processDefId\":\"order\",\"variableId\":\"amount\"}]", changes.toString());
        } finally {
            // Runs even when an assertion fails, so the table never outlives the test.
            jdbc.execute("DROP TABLE pm_idx_order");
        }
    }
}
