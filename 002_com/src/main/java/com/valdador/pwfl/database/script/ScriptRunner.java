/*
 * Runs SQL against one DataSource through a JdbcTemplate. Single statements go straight through,
 * while multi-statement text read from the classpath goes to a BlockScriptRunner on one
 * connection. Script files are looked up under scripts/<databaseType>/, where the type is read
 * from Configuration once, when the class loads. executeBlock instead reads the type on every call
 * to pick the delimiter. A missing script file ends in a RuntimeException, and a blank one runs
 * nothing.
 */
package com.valdador.pwfl.database.script;

import com.valdador.pwfl.tenancy.config.Configuration;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

public class ScriptRunner {

    private static final String DB_SCHEMA_FILENAME = "db_schema.sql";
    /**
     * The folder is static, so it is fixed by the database type in force at class load. For type
     * postgres, the schema file resolves to scripts/postgres/db_schema.sql.
     */
    private static final String BASE_PATH = getBasePath();
    private JdbcTemplate jdbcTemplate;

    public static ScriptRunner forDataSource(DataSource dataSource) {
        return new ScriptRunner(dataSource);
    }

    private ScriptRunner(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }
    
    private static String getBasePath() {
        String databaseType = Configuration.getInstance().getDatabaseType();
        return buildBasePathForDatabase(databaseType);
    }
    
    private static String buildBasePathForDatabase(String databaseType) {
        return "scripts/" + databaseType + "/";
    }

    public void createDatabase(String databaseName) {
        // double quotes inside a quoted identifier are escaped by doubling them
        execute("create database \"" + StringUtils.replace(databaseName, "\"", "\"\"") + "\"");
    }

    public void loadDatabaseSchema() {
        executeScriptFromFile(DB_SCHEMA_FILENAME);
    }

    public void executeScriptFromFile(String relativeFilePath) {
        String script = readScriptFromFile(relativeFilePath);
        // Empty or whitespace-only scripts are skipped, so no connection is taken for them.
        if (StringUtils.isNotBlank(script)) {
            executeBlock(script);
        }
    }

    public void execute(String script) {
        jdbcTemplate.execute(script);
    }

    public void executeBlock(String script) {
        // ConnectionCallback lets the whole script run on a single connection that JdbcTemplate
        // obtains and releases, with SQLExceptions translated to DataAccessException.
        jdbcTemplate.execute(new ConnectionCallback<Void>() {
            @Override
            public Void doInConnection(Connection con) throws SQLException, DataAccessException {
                BlockScriptRunner blockRunner = new BlockScriptRunner(con);
                // The block runner gets auto-commit off and stop-on-error on. For mssql, the batch
                // separator GO is set as the delimiter; other types leave the delimiter unchanged.
                blockRunner.setAutoCommit(false);
                blockRunner.setStopOnError(true);
                String databaseType = Configuration.getInstance().getDatabaseType();
                if ("mssql".equals(databaseType)) {
                    blockRunner.setDelimiter("GO");
                }
                blockRunner.runScript(new StringReader(script));
                return null;
            }
        });
    }

    private String readScriptFromFile(String relativeFilePath) {
        InputStream is = null;
        try {
            String pathToFile = getFullPathToFile(relativeFilePath);
            is = getFileAsStream(pathToFile);
            return getScriptFromStream(is);
        } finally {
            // closeQuietly tolerates the null left behind when the lookup throws, so the lookup's
            // exception is the one that propagates.
            IOUtils.closeQuietly(is);
        }
    }

    private String getFullPathToFile(String relativeFilePath) {
        return BASE_PATH + relativeFilePath;
    }

    private InputStream getFileAsStream(String pathToFile) {
        InputStream is = ScriptRunner.class.getClassLoader().getResourceAsStream(pathToFile);
        if (is == null) {
            throw new RuntimeException("Nie znaleziono skryptu: " + pathToFile);
        }
        return is;
    }

    private String getScriptFromStream(InputStream is) {
        try {
            // This overload decodes with the platform default charset, and any read failure is
            // rethrown unchecked.
            return IOUtils.toString(is);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
