/*
 * Keeps one version per project in a table of its own, which ensureTable creates the first time
 * any method needs it. Every public method calls ensureTable before its SQL. updateDbVersion
 * updates the project's row and inserts one when none exists. getDbVersion throws
 * NoDbVersionException for a project that has no row.
 */
package com.valdador.upgrader.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The change log: one row a project with the version its database was upgraded to. The table is
 * created on first use, since the upgrader runs before anything else has made the schema.
 */
public class ChangeLogRepository {

    private static final String TABLE_NAME = "upgrader_changelog";

    private final JdbcTemplate jdbcTemplate;

    /**
     * Set once the table is known to exist. It is read and written only inside the synchronized
     * ensureTable, so the metadata lookup runs once per instance.
     */
    private boolean tableChecked;

    public ChangeLogRepository(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    public String getDbVersion(String project) {
        ensureTable();
        // project is the primary key, so at most one row comes back.
        List<String> versions = jdbcTemplate.queryForList("SELECT version FROM " + TABLE_NAME + " WHERE project=?", String.class, project);
        if (versions.isEmpty()) {
            throw new NoDbVersionException(project);
        }
        return versions.get(0);
    }

    public void addDbVersion(DbVersion dbVersion) {
        ensureTable();
        jdbcTemplate.update("INSERT INTO " + TABLE_NAME + " (project, version) VALUES (?, ?)", dbVersion.getProject(), dbVersion.getVersion());
    }

    public void updateDbVersion(DbVersion dbVersion) {
        ensureTable();
        // An UPDATE that touches zero rows means the project has no row yet, so the version is
        // inserted instead.
        if (jdbcTemplate.update("UPDATE " + TABLE_NAME + " SET version=? WHERE project=?", dbVersion.getVersion(), dbVersion.getProject()) == 0) {
            addDbVersion(dbVersion);
        }
    }

    private synchronized void ensureTable() {
        if (tableChecked) {
            return;
        }
        Boolean exists = jdbcTemplate.execute((ConnectionCallback<Boolean>) connection -> {
            DatabaseMetaData meta = connection.getMetaData();
            // Both spellings are looked up because some databases report unquoted table names in
            // upper case and others in lower case, as written here.
            for (String name : new String[] { TABLE_NAME.toUpperCase(Locale.ROOT), TABLE_NAME }) {
                try (ResultSet rs = meta.getTables(connection.getCatalog(), connection.getSchema(), name, null)) {
                    if (rs.next()) {
                        return true;
                    }
                }
            }
            return false;
        });
        // A null from the callback counts as "not found", so the table is created.
        if (!Boolean.TRUE.equals(exists)) {
            jdbcTemplate.execute("CREATE TABLE " + TABLE_NAME + " (project VARCHAR(255) PRIMARY KEY, version VARCHAR(64))");
        }
        tableChecked = true;
    }
}
