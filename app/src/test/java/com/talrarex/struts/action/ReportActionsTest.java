/*
 * Creates reports through the report actions and checks who may run, share, change and delete
 * them, and what they produce. Jasper reports are defined from a jrxml template under the test
 * resources with one variable. The SQL report keeps its query as a user search view and its
 * columns as its variables. Refusals show as a redirect to /Login.do; results are read from the
 * mock response as HTML, as PDF page text or from the ReportResults request attribute.
 */
package com.talrarex.struts.action;

import static com.talrarex.struts.action.WorkScreensTest.newUser;
import static com.talrarex.struts.action.WorkScreensTest.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsProtectionTable;
import com.talrarex.database.ReportsTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.valdador.pwfl.report.search.ReportResults;
import com.valdador.pwfl.start.StartedTomcat;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The reports' Struts screens as struts-config.xml joins them: a Jasper report defined, shared and
 * run with its query's parameter, as a page and as PDF; an SQL report run from its variables page to its rows.
 */
@ExtendWith(StartedTomcat.class)
class ReportActionsTest {

    /** A report runs, and shows its parameters, for its owner and those it is shared with; its query takes the value given. */
    @Test
    void aSharedJasperReportRunsWithItsParameter(Tomcat tomcat) throws Exception {
        String owner = newUser();
        String other = newUser();
        // The path is relative, so it resolves against the working directory, which must be the
        // project root.
        String template = new File("app/src/test/resources/userReport.jrxml").getAbsolutePath();
        // One variable named user, typed string, is defined with indexed form fields.
        perform(tomcat, "/JasperReportCreate.do", owner, "reportName", "users " + owner, "reportDefinitionPath", template,
                "variable[0].name", "user", "variable[0].viewname", "User", "variable[0].value", "string")
                .forwardPage("showReports");
        // The owner is new, so the first of his private reports is the one just made.
        ReportsTable report = new DBManagement().GetAllReportsForUserWithType(owner, "private").get(0);
        String reportId = report.getId().toString();

        // The run parameters give the variable the owner's name, and the page must then show that
        // name.
        String[] run = { "reportId", reportId, "variable[0].name", "user", "variable[0].value", owner };
        // Before any share, the other user may not run the report, see its parameters or open its
        // variables page.
        assertEquals("/Login.do", perform(tomcat, "/ShowJasperRaportResult.do", other, run).response().getRedirectedUrl());
        assertEquals("/Login.do", perform(tomcat, "/ShowReportParameters.do", other, "reportId", reportId).response().getRedirectedUrl());
        assertEquals("/Login.do", perform(tomcat, "/UseReportVariables.do", other, "reportId", reportId).response().getRedirectedUrl());

        perform(tomcat, "/AddReportShare.do", owner, "reportId", reportId, "userName", other).forwardPage("showNewReportsShare");
        // Sharing the report changes its access level from private to public.
        assertEquals("public", new DBManagement().getReport(reportId).getAccessLevel());
        String html = perform(tomcat, "/ShowJasperRaportResult.do", other, run).response().getContentAsString();
        assertTrue(html.contains(owner), html);
        // The output names the owner given as the value and not the user running it.
        assertTrue(!html.contains(other), html);

        // The same run with reportType pdf answers with a PDF whose first page's text is checked.
        String[] pdf = { "reportId", reportId, "reportType", "pdf", "variable[0].name", "user", "variable[0].value", owner };
        MockHttpServletResponse printed = perform(tomcat, "/ShowJasperRaportResult.do", other, pdf).response();
        assertEquals("application/pdf", printed.getContentType());
        assertTrue(new PdfTextExtractor(new PdfReader(printed.getContentAsByteArray())).getTextFromPage(1).contains(owner));

        // a parameter of the USERNAME type takes the name of the user who runs it, from a link outside too
        perform(tomcat, "/JasperReportCreate.do", owner, "reportName", "mine " + owner, "reportDefinitionPath", template,
                "variable[0].name", "user", "variable[0].viewname", "User", "variable[0].value", "USERNAME")
                .forwardPage("showReports");
        // The test relies on the newer report being first among the owner's private reports.
        String mine = new DBManagement().GetAllReportsForUserWithType(owner, "private").get(0).getId().toString();
        perform(tomcat, "/AddReportShare.do", owner, "reportId", mine, "userName", other).forwardPage("showNewReportsShare");
        // A run from outside passes the value as a plain user parameter. The USERNAME type ignores
        // it and takes the running user's name, so the page names the other user and not the
        // owner.
        String own = perform(tomcat, "/ShowJasperRaportResult.do", other, "reportId", mine, "external", "true", "user", owner)
                .response().getContentAsString();
        assertTrue(own.contains(other) && !own.contains(owner), own);
    }

    /** Another user may neither share a user's report, nor take its shares away, nor change or delete it; its owner may delete it. */
    @Test
    void anotherUsersReportIsLeftAlone(Tomcat tomcat) throws Exception {
        String owner = newUser();
        String other = newUser();
        DBManagement dbm = new DBManagement();
        // Both reports are private, one for each user, so the refusals below cannot be explained
        // by public access.
        String reportId = String.valueOf(dbm.addReport(new ReportsTable(1L, "r" + owner, "", "private", owner, "false", "false")));
        String otherReportId = String.valueOf(dbm.addReport(new ReportsTable(1L, "r" + other, "", "private", other, "false", "false")));
        dbm.addReportProtection(new ReportsProtectionTable(reportId, newUser(), "false"));
        // The share belongs to the owner's report; its id is tried with both report ids below.
        String shareId = dbm.getUserReportProtection(reportId).get(0).getId().toString();

        assertEquals("/Login.do", perform(tomcat, "/AddReportShare.do", other, "reportId", reportId, "userName", newUser())
                .response().getRedirectedUrl());
        // The share removal is refused whether it names the owner's report or the other user's own
        // one, so a report id the caller owns does not let him delete a share on another's report.
        for (String id : List.of(reportId, otherReportId)) {
            assertEquals("/Login.do", perform(tomcat, "/DeleteReportsShare.do", other, "reportId", id, "reportShareId", shareId)
                    .response().getRedirectedUrl());
        }
        assertEquals("/Login.do", perform(tomcat, "/ChangeReport.do", other, "reportId", reportId, "reportName", "c" + other,
                "sqlQuery", "SELECT username FROM pm_users").response().getRedirectedUrl());
        assertEquals("/Login.do", perform(tomcat, "/DeleteReports.do", other, "reportId", reportId).response().getRedirectedUrl());
        assertEquals(1, dbm.getUserReportProtection(reportId).size());
        // Neither the share count, nor the access level, nor the name changed.
        assertEquals(List.of("private", "r" + owner), List.of(dbm.getReport(reportId).getAccessLevel(), dbm.getReport(reportId).getReportName()));

        perform(tomcat, "/DeleteReports.do", owner, "reportId", reportId).forwardPage("showReportsList");
        assertNull(dbm.getReport(reportId));
    }

    /**
     * A report over an SQL query keeps the query as its view and its columns as its variables, and runs
     * with them, and is changed with another query; a changing query is refused.
     */
    @Test
    void anSqlReportKeepsItsQueryAsAViewWithItsColumnsAndRuns(Tomcat tomcat) throws Exception {
        String owner = newUser();
        perform(tomcat, "/AddNewSQLReport.do", owner).forwardPage("showAddingNewSQLReport");
        // The query is saved with a trailing semicolon, which is dropped from the stored view
        // text.
        perform(tomcat, "/SaveReport.do", owner, "reportName", "r" + owner, "sqlQuery", "SELECT id, username FROM pm_users;")
                .forwardPage("showReports");
        DBManagement dbm = new DBManagement();
        ReportsTable report = dbm.GetAllReportsForUserWithType(owner, "private").get(0);
        assertEquals("SELECT id, username FROM pm_users", dbm.getUserSearchView(report.getViewId().toString()).getValues());
        // The variables are the query's columns, in select order.
        assertEquals(List.of("id", "username"), dbm.GetAllVariableInReport(report.getId().toString()).stream()
                .map(ReportVariableTable::getName).collect(Collectors.toList()));

        // WorkScreensTest::rendered is passed so the JSP is rendered and its HTML can be read.
        String variables = perform(tomcat, null, WorkScreensTest::rendered, "/UseReportVariables.do", owner, "reportId",
                report.getId().toString()).response().getContentAsString();
        // The variables page links to the run action for this report id.
        assertTrue(variables.contains("/ShowJasperRaportResult.do?reportId=" + report.getId() + "\""), variables);
        WorkScreensTest.Performed run = perform(tomcat, null, WorkScreensTest::rendered, "/ShowJasperRaportResult.do", owner, "reportId",
                report.getId().toString());
        ReportResults results = (ReportResults) run.request().getAttribute("reportResults");
        assertEquals(List.of("id", "username"), results.getColumns());
        // Every row is on the one page: the rows held equal the total.
        assertEquals(results.getRows().getData().size(), results.getRows().getTotal());
        String page = run.response().getContentAsString();
        assertTrue(page.contains("<th>id</th><th>username</th>") && page.contains("<td>" + owner + "</td>"), page);

        // Changing the query rebuilds the variables from the new column list, leaving only
        // username.
        perform(tomcat, "/ChangeReport.do", owner, "reportId", report.getId().toString(), "reportName", "c" + owner,
                "sqlQuery", "SELECT username FROM pm_users").forwardPage("showMessage");
        assertEquals("c" + owner, dbm.getReport(report.getId().toString()).getReportName());
        assertEquals(List.of("username"), dbm.GetAllVariableInReport(report.getId().toString()).stream()
                .map(ReportVariableTable::getName).collect(Collectors.toList()));

        // A query that changes data is refused with the error page, and no second report is
        // stored.
        WorkScreensTest.Performed refused = perform(tomcat, "/SaveReport.do", owner, "reportName", "d" + owner, "sqlQuery", "DELETE FROM pm_users");
        refused.forwardPage("showError");
        assertEquals(1, dbm.GetAllReportsForUserWithType(owner, "private").size());
    }
}
