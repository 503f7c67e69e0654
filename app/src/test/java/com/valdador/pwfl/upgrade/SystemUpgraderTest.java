/*
 * Builds a fresh PostgreSQL schema and creates by hand the tables the upgrade reads. It seeds
 * parameters, a document class with two indexes and their values, and a report row pointing to an
 * old-style jrxml temp file. Then it binds the data source, initializes SystemContext with a mock
 * servlet context and runs upgradePostInitialize once before all tests. The tests read the
 * upgraded rows and the rewritten file through the shared JdbcTemplate. Only
 * secondUpgradeChangesNothing runs the upgrade again, and it checks that the row counts stay the
 * same.
 */
package com.valdador.pwfl.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.SystemContext;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.database.FreshSchema;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletContext;

/**
 * The program's upgrade changes (028_pwfl) run by SystemUpgrader on PostgreSQL, in a schema of
 * their own holding the tables Hibernate makes from the program's entities.
 */
class SystemUpgraderTest {

    private static JdbcTemplate jdbc;

    /**
     * The upgrade rewrites this file in place, and convertsTheDatasetOfAnOldCrosstab reads it
     * back.
     */
    private static Path crosstabReport;

    @BeforeAll
    static void tablesAndUpgrade() throws Exception {
        DataSource dataSource = FreshSchema.dataSource("system_upgrader_test");
        jdbc = new JdbcTemplate(dataSource);
        // All statements go in one string separated by semicolons. The sequences supply ids
        // through nextval. pm_idx0001 holds the values of document class 1: column idx0002 belongs
        // to index row 2 and idx0003 to index row 3.
        jdbc.execute("CREATE SEQUENCE pm_systemparametercategory_seq;"
                + "CREATE TABLE pm_systemparametercategory (id bigint PRIMARY KEY, categorykey varchar(255));"
                + "CREATE SEQUENCE pm_systemparameter_seq;"
                + "CREATE TABLE pm_systemparameter (id bigint PRIMARY KEY, parameterkey varchar(255), parametertype varchar(255),"
                + " valuestring varchar(255), valuelong bigint, valuebool boolean, valuedate timestamp, valuedouble float8,"
                + " removable boolean NOT NULL, hidden boolean NOT NULL, categoryid bigint NOT NULL REFERENCES pm_systemparametercategory);"
                + "CREATE TABLE pm_docclasses (id bigint PRIMARY KEY, docclassname varchar(255));"
                + "CREATE TABLE pm_indecies (id bigint PRIMARY KEY, indexname varchar(255), indextype varchar(255), docclassid bigint);"
                + "CREATE TABLE pm_idx0001 (id bigint PRIMARY KEY, idx0002 varchar(255), idx0003 varchar(255))");
        // On a fresh sequence the first nextval is 1, which is the categoryid the parameter rows
        // below hard-code.
        jdbc.update("INSERT INTO pm_systemparametercategory VALUES (nextval('pm_systemparametercategory_seq'), ?)", "System");
        // Both parameters start with hidden false, so any hidden value afterwards comes from the
        // upgrade.
        jdbc.update("INSERT INTO pm_systemparameter (id, parameterkey, parametertype, valuestring, removable, hidden, categoryid)"
                + " VALUES (nextval('pm_systemparameter_seq'), ?, 'TEXT', 'pwfl', false, false, 1),"
                + " (nextval('pm_systemparameter_seq'), ?, 'TEXT', 'pwfl@localhost', false, false, 1)",
                "SystemName", "DefaultMailMessageHandler.Email");
        jdbc.update("INSERT INTO pm_docclasses VALUES (1, 'Invoices')");
        // Index 2 is typed boolean and index 3 string, which decides which column's values the
        // upgrade rewrites.
        jdbc.update("INSERT INTO pm_indecies VALUES (2, 'Paid', 'boolean', 1), (3, 'Number', 'string', 1)");
        // Row 1 holds '1' in both columns and row 2 holds '0'. After the upgrade the boolean
        // column is expected to read true, false while the string column stays 1, 0.
        jdbc.update("INSERT INTO pm_idx0001 VALUES (1, '1', '1'), (2, '0', '0')");
        // Joins the text block into one line. It carries the isDataPreSorted attribute and the
        // datasetParameter element that the conversion test expects to see turned into
        // dataPreSorted and parameter with expression.
        crosstabReport = Files.writeString(Files.createTempFile("crosstab", ".jrxml"), """
                <jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" name="sales"><subDataset name="lines"/>
                <summary><band height="50"><crosstab><reportElement x="0" y="0" width="500" height="50"/>
                <crosstabDataset isDataPreSorted="true"><dataset resetType="Report"><datasetRun subDataset="lines">
                <datasetParameter name="year"><datasetParameterExpression>$P{year}</datasetParameterExpression></datasetParameter>
                </datasetRun></dataset></crosstabDataset></crosstab></band></summary></jasperReport>""".replace("\n", ""));
        // The report row is inserted only after the file exists, because it stores that file's
        // absolute path.
        jdbc.execute("CREATE TABLE pm_reports (id bigint PRIMARY KEY, reporttype varchar(255), reportdefinitionpath varchar(255))");
        jdbc.update("INSERT INTO pm_reports VALUES (1, 'jasper', ?)", crosstabReport.toString());

        // The data source is bound before SystemContext and the upgrader start, and the engine
        // configuration is an empty Properties object.
        DataSourceFactory.bindDataSource(dataSource);
        SystemContext.init(new MockServletContext());
        SystemUpgrader.setSharkConf(new Properties());
        new SystemUpgrader().upgradePostInitialize();
    }

    @Test
    void installsSpnegoParametersInAuthorizationCategoryWithoutAFixedPassword() throws Exception {
        // Joining the category confirms the parameter sits in the Authorization category, not just
        // that the key exists.
        assertEquals("Administrator", jdbc.queryForObject("SELECT p.valuestring FROM pm_systemparameter p"
                + " JOIN pm_systemparametercategory c ON c.id = p.categoryid"
                + " WHERE p.parameterkey = 'spnego.preauth.username' AND c.categorykey = 'Authorization'", String.class));
        // queryForObject throws when no row matches, so this also requires a PASSWORD-typed row to
        // exist, with a null value.
        assertNull(jdbc.queryForObject("SELECT valuestring FROM pm_systemparameter WHERE parameterkey = 'spnego.preauth.password'"
                + " AND parametertype = 'PASSWORD'", String.class), "no filter declares the password, so none is stored");
    }

    @Test
    void hidesDefinedParametersExceptMailParameters() {
        // SystemName becomes hidden while the mail handler's address stays visible.
        assertTrue(jdbc.queryForObject("SELECT hidden FROM pm_systemparameter WHERE parameterkey = 'SystemName'", Boolean.class));
        assertFalse(jdbc.queryForObject("SELECT hidden FROM pm_systemparameter WHERE parameterkey = 'DefaultMailMessageHandler.Email'", Boolean.class));
    }

    @Test
    void rewritesOnlyBooleanIndexValues() {
        // Ordered by id, so the first element is row 1 and the second is row 2.
        assertEquals(List.of("true", "false"), jdbc.queryForList("SELECT idx0002 FROM pm_idx0001 ORDER BY id", String.class));
        assertEquals(List.of("1", "0"), jdbc.queryForList("SELECT idx0003 FROM pm_idx0001 ORDER BY id", String.class));
    }

    @Test
    void convertsTheDatasetOfAnOldCrosstab() throws Exception {
        String report = Files.readString(crosstabReport);
        // Both fragments must appear, and the whole rewritten file is printed on failure.
        assertTrue(report.contains("dataPreSorted=\"true\"") && report.contains("resetType=\"Report\"><datasetRun subDataset=\"lines\">"
                + "<parameter name=\"year\"><expression>$P{year}</expression></parameter></datasetRun></dataset>"), report);
    }

    @Test
    void secondUpgradeChangesNothing() {
        // The count is taken after the first upgrade, so any extra rows from the second run would
        // change it.
        int parameters = jdbc.queryForObject("SELECT COUNT(*) FROM pm_systemparameter", Integer.class);
        new SystemUpgrader().upgradePostInitialize();
        assertEquals(parameters, jdbc.queryForObject("SELECT COUNT(*) FROM pm_systemparameter", Integer.class));
        // Exactly one Authorization category means the second run did not add the category again.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM pm_systemparametercategory WHERE categorykey = 'Authorization'", Integer.class));
    }
}
