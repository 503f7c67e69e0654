package com.valdador.pwfl.tenancy.database.script;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.util.FileCopyUtils;

/**
 * Runs a script's statements one after another on one connection: split at the delimiter (";", or a
 * line of its own holding another delimiter, as MSSQL's GO), committed at the end unless autoCommit
 * commits each; a failing statement stops the script (rolling back what it ran) when stopOnError, else
 * it is logged and the script goes on.
 */
public class BlockScriptRunner {

	private static final Logger log = LoggerFactory.getLogger(BlockScriptRunner.class);

	private final Connection connection;

	private boolean autoCommit;

	private boolean stopOnError;

	private String delimiter = ";";

	public BlockScriptRunner(Connection connection) {
		this.connection = connection;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void runScript(Reader reader) throws SQLException {
		List<String> statements = new ArrayList<>();
		ScriptUtils.splitSqlScript(read(reader), ";".equals(delimiter) ? delimiter : "\n" + delimiter, statements);
		boolean formerAutoCommit = connection.getAutoCommit();
		connection.setAutoCommit(autoCommit);
		try {
			for (String sql : statements) {
				try (Statement statement = connection.createStatement()) {
					statement.execute(sql);
				} catch (SQLException e) {
					if (stopOnError) {
						if (!autoCommit) {
							connection.rollback();
						}
						throw e;
					}
					log.warn("Statement failed: {}", sql, e);
				}
			}
			if (!autoCommit) {
				connection.commit();
			}
		} finally {
			connection.setAutoCommit(formerAutoCommit);
		}
	}

	private String read(Reader reader) {
		try {
			return FileCopyUtils.copyToString(reader);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
