/*
 * A Liquibase custom task that migrates JasperReports report files in place. It selects the jasper
 * rows of pm_reports and, for each row with a non-blank path, reads the file as UTF-8. It checks
 * the first 4096 characters for version 6 markers, then saves a "_v6_bak" copy unless one already
 * exists. It rewrites the file with JrxmlV6ToV7Transformer. A failure to read, back up, transform
 * or write one report is logged and only that report is skipped. Anything else that is thrown,
 * including from the query, aborts the change as a CustomChangeException.
 */
package com.valdador.pwfl.changes.reports;

import com.valdador.pwfl.changes.reports.transformer.JrxmlV6ToV7Transformer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class MigrateJasperreports6to7Change implements CustomTaskChange {

    @Override
    public void execute(Database database) throws CustomChangeException {
        // The cast sits before the try, so a connection that is not a JdbcConnection fails with
        // ClassCastException and is not wrapped in CustomChangeException.
        final JdbcConnection connection = (JdbcConnection) database.getConnection();
        final var sql = """
                select id, reportdefinitionpath
                from pm_reports
                where reporttype = 'jasper'
                """;
        // Try-with-resources closes the statement and result set; the connection itself is left
        // open.
        try (PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                final long id = resultSet.getLong("id");
                final String reportDefinitionPath = resultSet.getString("reportdefinitionpath");
                // A null, empty or whitespace-only path is logged and skipped, and the loop moves
                // on to the next row.
                if (StringUtils.isBlank(reportDefinitionPath)) {
                    log.warn("File path for report with id {} is empty, skipping it", id);
                    continue;
                }
                migrateReport(id, reportDefinitionPath);
            }
        } catch (Exception e) {
            // This also catches runtime exceptions that escape migrateReport, such as an invalid
            // path from Paths.get, so one such report stops the whole migration.
            throw new CustomChangeException("Error during jasperreports 6 to 7 migration", e);
        }
    }

    private void migrateReport(long id, String reportDefinitionPathText) {
        // This call is outside any try here, so an InvalidPathException reaches execute and aborts
        // the change.
        final Path reportPath = Paths.get(reportDefinitionPathText);
        final String content;
        try {
            content = Files.readString(reportPath, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.warn("Could not open report with id {} and path [{}], skipping it", id, reportDefinitionPathText, e);
            return;
        }

        // Files without any marker are left untouched and get no backup, so a rerun skips files
        // whose first 4096 characters no longer carry a marker.
        if (!isLegacyJrxmlContent(content)) {
            log.info("Report with id {} and path [{}] is not a legacy report, skipping it",
                    id, reportDefinitionPathText);
            return;
        }

        // The suffix is appended to the full path text, e.g. "/reports/a.jrxml" becomes
        // "/reports/a.jrxml_v6_bak".
        final String reportBackupPathText = reportDefinitionPathText + "_v6_bak";
        try {
            final Path reportBackupPath = Paths.get(reportBackupPathText);
            // An existing backup is never overwritten, so a rerun keeps the first copy and still
            // goes on to transform the file.
            if (reportBackupPath.toFile().exists()) {
                log.warn("Backup of report with id {} and path [{}] to location [{}] already exists, skipping backup",
                        id, reportDefinitionPathText, reportBackupPathText);
            } else {
                log.info("Backup of report with id {} and path [{}] created at location [{}]",
                        id, reportDefinitionPathText, reportBackupPathText);
                // The backup is written before the transformation, so the original file is only
                // overwritten once its old content is saved elsewhere.
                Files.writeString(reportBackupPath, content, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log.warn("Could not backup report with id {} and path [{}] to location [{}], skipping it",
                    id, reportDefinitionPathText, reportBackupPathText, e);
            return;
        }

        final String transformedContent;
        try {
            final JrxmlV6ToV7Transformer transformer = new JrxmlV6ToV7Transformer();
            transformedContent = transformer.transform(content);
        } catch (Exception e) {
            log.warn("Error occurred during report migration with id {} and path [{}], skipping it",
                    id, reportDefinitionPathText, e);
            return;
        }
        try {
            // The original is overwritten only after the transformation succeeded; if this write
            // fails, the backup still holds the version 6 content.
            Files.writeString(reportPath, transformedContent, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.warn("Could not write transformer report with id {} to path [{}], skipping it",
                    id, reportDefinitionPathText, e);
            return;
        }

        log.info("Report with id {} and path [{}] has been migrated", id, reportDefinitionPathText);
    }

    /**
     * Heuristics to detect legacy JRXML (JasperReports 6 schema) from raw string:
     * - presence of default JasperReports 6 namespace,
     * - presence of non-namespaced queryString elements,
     * - presence of non-namespaced subDataset elements.
     * Only the beginning of report definition is checked.
     */
    public boolean isLegacyJrxmlContent(String content) {
        // Only a prefix is scanned: 10000 characters give a 4096-character sample, and shorter
        // content is used whole. A marker further in is not seen.
        final int limit = Math.min(content.length(), 4096);
        final String sample = content.substring(0, limit);

        // Any single marker is enough to treat the content as legacy.
        return sample.contains("xmlns=\"http://jasperreports.sourceforge.net/jasperreports\"")
                || sample.contains("<queryString")
                || sample.contains("<subDataset");
    }

    @Override
    public String getConfirmationMessage() {
        return null;
    }

    @Override
    public void setUp() throws SetupException {
        // noop
    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
        // noop
    }

    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }

}
