/*
 * Runs the upgrader for project test on a fresh schema before each test, with change files read
 * from upgrader/ on the test class path. It checks the status of each change, the version written
 * to upgrader_changelog and the rows in upgrader_item. Together they cover a full run and a
 * repeat, a mandatory change that fails, and a required database version that is missing.
 */
package com.valdador.upgrader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.database.FreshSchema;
import com.valdador.upgrader.change.ChangeResult;
import com.valdador.upgrader.database.NoDbVersionException;

import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;

/** Runs the upgrader on the PostgreSQL database pwfl, in a schema of its own that each test starts afresh. */
class UpgraderTest {

    private DataSource dataSource;

    private JdbcTemplate jdbc;

    @BeforeEach
    void freshSchema() {
        dataSource = FreshSchema.dataSource("upgrader_test");
        jdbc = new JdbcTemplate(dataSource);
    }

    private Upgrader upgrader(String changeFile) {
        // The test's class loader resolves upgrader/changes.xml and the other files from the test
        // resources.
        return Upgrader.create().dataSource(dataSource).project("test").changeFile("upgrader/" + changeFile)
                .resourceLoader(new DefaultResourceLoader(getClass().getClassLoader())).build();
    }

    private String changeLogVersion() {
        // queryForObject expects exactly one changelog row for the project; none or several make
        // it throw.
        return jdbc.queryForObject("SELECT version FROM upgrader_changelog WHERE project='test'", String.class);
    }

    private static List<ChangeResult.ExecutionStatus> statuses(UpgradeStatus status) {
        return status.getChangeResults().stream().map(ChangeResult::getExecutionStatus).collect(Collectors.toList());
    }

    @Test
    void upgradeRunsChangesInVersionOrderAndThenOnlyNewerOnes() {
        UpgradeStatus status = upgrader("changes.xml").upgrade();

        // Versions run in numeric order by parts: 1.9 runs before 1.10, although as text 1.10
        // would sort first.
        assertEquals(List.of("1.9", "1.10"), status.getChangeResults().stream().map(r -> r.getChange().getVersion()).collect(Collectors.toList()));
        assertEquals(List.of(ChangeResult.ExecutionStatus.EXECUTED, ChangeResult.ExecutionStatus.EXECUTED), statuses(status));
        // The changelog keeps the version of the last change executed.
        assertEquals("1.10", changeLogVersion());
        assertEquals(List.of("filled"), jdbc.queryForList("SELECT name FROM upgrader_item", String.class));

        // A second run over the same file finds no change newer than 1.10 and returns no results.
        assertTrue(upgrader("changes.xml").upgrade().getChangeResults().isEmpty());
    }

    @Test
    void failedMandatoryChangeStopsUpgradeAndKeepsLastVersion() {
        UpgradeFailedException e = assertThrows(UpgradeFailedException.class, () -> upgrader("failing_changes.xml").upgrade());

        // The results list all three changes: the first was executed, and the failing one and the
        // one after it are both FAILED.
        assertEquals(List.of(ChangeResult.ExecutionStatus.EXECUTED, ChangeResult.ExecutionStatus.FAILED, ChangeResult.ExecutionStatus.FAILED),
                statuses(e.getUpgradeStatus()));
        // The version stays at 1.0, the last change that succeeded.
        assertEquals("1.0", changeLogVersion());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM upgrader_item", Integer.class));
    }

    @Test
    void requiredDbVersionRefusesProjectWithoutChangeLogEntry() {
        Upgrader upgrader = upgrader("changes.xml");
        // The fresh schema has no changelog row for project test, so requiring a database version
        // must refuse the upgrade.
        upgrader.setRequiredDbVersion(true);

        UpgradeFailedException e = assertThrows(UpgradeFailedException.class, upgrader::upgrade);

        assertInstanceOf(NoDbVersionException.class, e.getCause());
        // The refused upgrade wrote no changelog row.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM upgrader_changelog", Integer.class));
    }
}
