/*
 * Lets processes that share a database take turns per upgrader type, using a table with one row
 * per enum name and a 0/1 lock flag. acquireOrWaitThenSkip first creates the table and row if
 * needed, then tries a conditional UPDATE that flips the flag from 0 to 1. A true result means the
 * caller holds the lock and should later call release. Otherwise it polls until the flag drops
 * back to 0 and returns false, so the caller skips the work. Each public method opens its own
 * connection from the DataSource and rethrows SQLException wrapped in RuntimeException.
 */
package com.valdador.pwfl.upgrade.lock;

import com.valdador.pwfl.upgrade.SystemUpgraderType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Locale;

import javax.sql.DataSource;

public class SimpleUpgradeLock {

    private static final String TABLE_NAME = "db_upgrade_lock";
    /**
     * 5000 ms between checks of the flag while another holder has it.
     */
    private static final long POLL_INTERVAL_MS = Duration.ofSeconds(5).toMillis();

    private final DataSource dataSource;

    public SimpleUpgradeLock(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public boolean acquireOrWaitThenSkip(SystemUpgraderType upgraderType) {
        try (Connection connection = dataSource.getConnection()) {
            ensureTableAndRow(connection, upgraderType);
            if (tryAcquire(connection, upgraderType)) {
                return true;
            }
            // The loop ends when the flag reads 0 or the row has vanished, since isLocked treats a
            // missing row as unlocked.
            while (isLocked(connection, upgraderType)) {
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    // Restoring the interrupt status lets the caller see it; the method then
                    // returns false even if the flag is still 1.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return false;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to acquire or wait for " + TABLE_NAME, e);
        }
    }

    /**
     * Sets the flag to 0 whatever its current value; if no row matches, the update changes nothing
     * and raises no error.
     */
    public void release(SystemUpgraderType upgraderType) {
        try (Connection connection = dataSource.getConnection();
             java.sql.PreparedStatement ps = connection.prepareStatement(
                     "UPDATE " + TABLE_NAME + " SET lock_flag=0 WHERE upgrader_type=?")) {
            ps.setString(1, upgraderType.name());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to release " + TABLE_NAME, e);
        }
    }

    private boolean tryAcquire(Connection connection, SystemUpgraderType upgraderType) throws SQLException {
        // The lock_flag=0 condition makes this a compare-and-set: of two concurrent callers only
        // one update matches the row, so a count of 1 means acquired and 0 means already held.
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "UPDATE " + TABLE_NAME + " SET lock_flag=1 WHERE upgrader_type=? AND lock_flag=0")) {
            ps.setString(1, upgraderType.name());
            return ps.executeUpdate() == 1;
        }
    }

    private boolean isLocked(Connection connection, SystemUpgraderType upgraderType) throws SQLException {
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "SELECT lock_flag FROM " + TABLE_NAME + " WHERE upgrader_type=?")) {
            ps.setString(1, upgraderType.name());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int lockFlag = rs.getInt(1);
                    return lockFlag != 0;
                }
                return false;
            }
        }
    }

    /**
     * Table then row must exist before tryAcquire, because an UPDATE on a missing row counts 0,
     * which reads as lock held.
     */
    private void ensureTableAndRow(Connection connection, SystemUpgraderType upgraderType) throws SQLException {
        if (!tableExists(connection)) {
            try {
                createTable(connection);
            } catch (SQLException e) {
                // Another instance may have created the table concurrently.
                if (!tableExists(connection)) {
                    throw e;
                }
            }
        }
        ensureRowExists(connection, upgraderType);
    }

    private boolean tableExists(Connection connection) throws SQLException {
        DatabaseMetaData meta = connection.getMetaData();
        // Many databases report unquoted identifiers in upper case in metadata, so that form is
        // tried before the exact lower-case name.
        String upper = TABLE_NAME.toUpperCase(Locale.ROOT);
        try (java.sql.ResultSet rs = meta.getTables(null, null, upper, null)) {
            if (rs.next()) {
                return true;
            }
        }
        try (java.sql.ResultSet rs = meta.getTables(null, null, TABLE_NAME, null)) {
            return rs.next();
        }
    }

    private void createTable(Connection connection) throws SQLException {
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE " + TABLE_NAME +
                    " (upgrader_type VARCHAR(64) PRIMARY KEY, lock_flag INTEGER NOT NULL)");
        }
    }

    private void ensureRowExists(Connection connection, SystemUpgraderType upgraderType) throws SQLException {
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "SELECT upgrader_type FROM " + TABLE_NAME + " WHERE upgrader_type=?")) {
            ps.setString(1, upgraderType.name());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return;
                }
            }
        }
        // If another instance inserts the same type first, this insert fails on the primary key,
        // but the row then exists anyway.
        try (java.sql.PreparedStatement ins = connection.prepareStatement(
                "INSERT INTO " + TABLE_NAME + " (upgrader_type, lock_flag) VALUES (?, 0)")) {
            ins.setString(1, upgraderType.name());
            ins.executeUpdate();
        } catch (SQLException ignore) {
            // Insert failures are ignored.
        }
    }
}
