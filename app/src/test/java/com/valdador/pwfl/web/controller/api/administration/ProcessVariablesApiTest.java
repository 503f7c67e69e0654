/*
 * Checks the process variables listing of the order definition, the distinct-value lookup of one
 * of its variables, and the refusal of a user without rights. The lookup reads an index table that
 * the test creates itself through the application's dataSource bean, fills with four rows and
 * drops in a finally block. Because of that, the expected values follow only from the rows written
 * here and not from any process data. The order of steps matters only in that the definition is
 * prepared before anything is asked.
 */
package com.valdador.pwfl.web.controller.api.administration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;

import javax.sql.DataSource;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The variables of a process definition through the administration's API (/processVariables).
 */
@ExtendWith(StartedTomcat.class)
class ProcessVariablesApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** The administrator reads the variables of the order process, and the values its processes hold that begin
     * with what is typed; a user without the right is refused. */
    @Test
    void aDefinitionsVariablesAreListed(Tomcat tomcat) throws Exception {
        // Called before any request; the listing below asks for the order definition and expects
        // it to hold a variable named amount.
        OrderProcess.openPackage();
        MockHttpServletResponse listed = DispatcherCall.api(tomcat, "admin", "GET", "/processVariables?processDefId=order&start=0&limit=10&orderBy=variableName", null);
        // The response body is passed as the failure message, so a non-200 answer shows why it
        // failed.
        assertEquals(200, listed.getStatus(), listed.getContentAsString());
        JsonNode variable = JSON.readTree(listed.getContentAsString()).get("data").get(0);
        // With orderBy=variableName the first entry is expected to be amount, a single value
        // rather than an array.
        assertEquals("amount", variable.get("variableId").asText());
        assertEquals(false, variable.get("isArray").asBoolean());

        // the index table of the definition's processes, as the engine keeps it
        JdbcTemplate jdbc = new JdbcTemplate(SpringContext.getBean("dataSource", DataSource.class));
        // Dropping first removes a table an interrupted earlier run may have left, so the CREATE
        // that follows does not fail.
        jdbc.execute("DROP TABLE IF EXISTS pm_idx_order");
        jdbc.execute("CREATE TABLE pm_idx_order (processid varchar(100), amount varchar(20))");
        try {
            // Four rows with 17 twice; each row gets the process id "p" plus its amount.
            for (String amount : new String[] { "17", "170", "17", "25" }) {
                jdbc.update("INSERT INTO pm_idx_order VALUES (?, ?)", "p" + amount, amount);
            }
            MockHttpServletResponse values = DispatcherCall.api(tomcat, "admin", "GET", "/processVariables/order/dataChooser/amount/distinctValues?value=17", null);
            // Worked case: typed 17 matches 17, 170 and 17 again and skips 25, and the duplicate
            // collapses, leaving exactly [17, 170] in that order.
            assertEquals(List.of("17", "170"), List.of(JSON.readValue(values.getContentAsString(), String[].class)));
        } finally {
            jdbc.execute("DROP TABLE pm_idx_order");
        }

        String clerk = "pv" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(clerk, "secret"));
        });
        // A freshly saved user has no right to the listing and gets 403.
        assertEquals(403, DispatcherCall.api(tomcat, clerk, "GET", "/processVariables?processDefId=order", null).getStatus());
    }
}
