/*
 * Runs SQL against a single data source wrapped in a JdbcTemplate. Single statements go straight
 * to execute, while multi-statement scripts read from classpath files are handed to
 * BlockScriptRunner on one connection. Script files live under a folder chosen from the configured
 * database type, so db_schema.sql for type mssql resolves to scripts/mssql/db_schema.sql.
 */
package com.valdador.pwfl.tenancy.database.script;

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

	private final static String DB_SCHEMA_FILENAME = "db_schema.sql";

	/**
	 * Reads the database type once, during class initialization; later changes to the type do not
	 * move this path, although executeBlock reads the type again on each call.
	 */
	private final static String BASE_PATH = getBasePath();

	private JdbcTemplate jdbcTemplate;

	public static ScriptRunner forDataSource(DataSource dataSource) {
		return new ScriptRunner(dataSource);
	}

	private ScriptRunner(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	private static String getBasePath() {
		String databaseType = Configuration.getInstance().getDatabaseType();
		return buildBasePathForDatabase(databaseType);
	}

	private static String buildBasePathForDatabase(String databaseType) {
		return "scripts/" + databaseType + "/";
	}

	/**
	 * Example: the name a"b is sent as create database "a""b".
	 */
	public void createDatabase(String databaseName) {
		// double any quote so the name cannot leave the quoted identifier
		execute("create database \"" + StringUtils.replace(databaseName, "\"", "\"\"") + "\"");
	}

	public void loadDatabaseSchema() {
		executeScriptFromFile(DB_SCHEMA_FILENAME);
	}

	public void executeScriptFromFile(String relativeFilePath) {
		String script = readScriptFromFile(relativeFilePath);
		// Null, empty or whitespace-only scripts are skipped rather than sent to the database.
		if (StringUtils.isNotBlank(script)) {
			executeBlock(script);
		}
	}

	public void execute(String script) {
		jdbcTemplate.execute(script);
	}

	public void executeBlock(String script) {
		jdbcTemplate.execute(new ConnectionCallback<Void>() {

			public Void doInConnection(Connection con) throws SQLException, DataAccessException {
				BlockScriptRunner blockRunner = new BlockScriptRunner(con);
				// The runner is configured on the connection Spring lends: autocommit off and stop
				// at the first error. For mssql the delimiter becomes GO; other types keep the
				// runner's default.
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
			// closeQuietly tolerates the null left when getFileAsStream throws, so the original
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
			// A missing classpath resource yields null from getResourceAsStream, which is turned
			// here into an unchecked exception naming the full path.
			throw new RuntimeException("Nie znaleziono skryptu: " + pathToFile);
		}
		return is;
	}

	private String getScriptFromStream(InputStream is) {
		try {
			// Reads the whole stream as text in the platform default charset; IO errors become
			// unchecked exceptions.
			return IOUtils.toString(is);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
