/*
 * Copies a PostgreSQL database by running the pg_dump and psql command-line tools as child
 * processes. pg_dump writes the source to a temporary .sql file, psql replays it into the target
 * client's database, and the file is then deleted. For a reference source, host and port come from
 * the URL of the data source behind the JdbcTemplate, and the credentials come from the
 * ReferenceDatabase. For a client source, everything comes from that client's database settings.
 * Passwords reach the tools through the PGPASSWORD environment variable, and each tool must exit
 * with status 0.
 */
package com.valdador.pwfl.tenancy.database.script.restore;

import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.Database;
import com.valdador.pwfl.tenancy.config.ReferenceDatabase;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

public class PostgresRestoreScript implements RestoreScript {

	private static final Logger log = LoggerFactory.getLogger(PostgresRestoreScript.class);
	/**
	 * The runner's data source, used only to read its connection URL.
	 */
	private JdbcTemplate jdbcTemplate;

	public PostgresRestoreScript(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	@Override
	public void restoreFromReferenceDb(ReferenceDatabase referenceDatabase, Client targetClient) {
		File backupFile = createBackupFile(referenceDatabase);
		try {
			// The finally deletes the temporary dump whether psql succeeds or fails.
			restore(targetClient, backupFile);
		} finally {
			backupFile.delete();
		}
	}

	private File createBackupFile(ReferenceDatabase referenceDatabase) {
		URI uri = getUri(getUrlFromDataSource());
		String referenceDbName = referenceDatabase.getDbName();
		File backupFile = getBackupFile(referenceDbName);
		
		List<String> cmd = new ArrayList<>();
		cmd.add("pg_dump");
		cmd.add("-h");
		cmd.add(uri.getHost());
		// URI.getPort returns -1 when the URL has no port. In that case -p is left out and the
		// tool uses its default port.
		if(uri.getPort() != -1){
			cmd.add("-p");
			cmd.add(String.valueOf(uri.getPort()));
		}
		cmd.add("-U");
		cmd.add(referenceDatabase.getDbUsername());
		cmd.add("-f");
		cmd.add(backupFile.getAbsolutePath());
		cmd.add(referenceDbName);
		
		runCommand(cmd, referenceDatabase.getDbPassword());
		return backupFile;
	}
	
	private URI getUri(String url){
		try {
			// strips the "jdbc:" prefix
			String cleanUrl = url.substring(5);
			return new URI(cleanUrl);
		} catch(Exception e){
			log.error("Error during getting uri", e);
			throw new IllegalStateException(e);
		}
	}
	
	private String getUrlFromDataSource(){
		Connection connection = null;
		try {
			// Opens a connection only to read its metadata URL. A failure on close is logged and
			// not rethrown.
			connection = jdbcTemplate.getDataSource().getConnection();
			return connection.getMetaData().getURL();
		} catch (SQLException e) {
			log.error("Error during getting URL from data source", e);
			throw new IllegalStateException(e);
		} finally {
			if(connection != null){
				try {
					connection.close();
				} catch (SQLException e) {
					log.error("Error during closing connection", e);
				}
			}
		}
	}
	
	private File getBackupFile(String referenceDbName){
		try {
			// createTempFile places the file in the system temp directory and inserts a random
			// part between prefix and suffix, for example ref_backup12345.sql.
			return File.createTempFile(referenceDbName + "_backup", ".sql");
		} catch (IOException e) {
			log.error("Error during creating backup file", e);
			throw new IllegalStateException(e);
		}
	}
	
	private void runCommand(List<String> cmd, String dbPassword){
		String pathToPgDump = Configuration.getInstance().getPathToPgDump();
		Assert.notNull(pathToPgDump, "Path to pg_dump must be defined");
		if (SystemUtils.IS_OS_WINDOWS) {
			// the tool is started directly from its installation directory
			cmd.set(0, new File(pathToPgDump, cmd.get(0)).getPath());
		}
		ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(new File(pathToPgDump));
        // inheritIO sends the tool's output and errors to this JVM's console, so they are not
        // buffered and cannot block the child.
        pb.inheritIO();
        Map<String, String> env = pb.environment();
        // A null password makes this put throw, since the process environment map rejects null
        // values.
        env.put("PGPASSWORD", dbPassword);
        
		try {
            Process runtimeProcess = pb.start();
            // waitFor blocks until the tool exits. The exception for a non-zero status is caught
            // below and wrapped again, so every failure here reaches callers as
            // IllegalStateException.
            int processStatus = runtimeProcess.waitFor();
            if (processStatus != 0) {
                throw new IllegalStateException("Process has been finished with status: " + processStatus);
            }
		} catch (Exception e) {
			log.error("Error during creating postgres backup", e);
            throw new IllegalStateException(e);
		}
	}

	private void restore(Client client, File backupFile) {
		String newDbName = client.getDatabase().getName();
		// The target's URL supplies host and port, and its name, user and password complete the
		// psql call. psql connects to the target database, which must already exist.
		URI uri = getUri(client.getDatabase().getUrl());
		
		List<String> restoreCmd = new ArrayList<>();
		restoreCmd.add("psql");
		restoreCmd.add("-h");
		restoreCmd.add(uri.getHost());
		if(uri.getPort() != -1){
			restoreCmd.add("-p");
			restoreCmd.add(String.valueOf(uri.getPort()));
		}
		restoreCmd.add("-U");
		restoreCmd.add(client.getDatabase().getUsername());
		// stops at the first failing statement with a non-zero exit code
		restoreCmd.add("-v");
		restoreCmd.add("ON_ERROR_STOP=1");
		restoreCmd.add("-f");
		restoreCmd.add(backupFile.getAbsolutePath());
		restoreCmd.add(newDbName);
		
		runCommand(restoreCmd, client.getDatabase().getPassword());
	}

	@Override
	public void restoreFromExistingClient(Client sourceClient, Client targetClient) {
		File backupFile = createBackupFile(sourceClient);
		try {
			restore(targetClient, backupFile);
		} finally {
			backupFile.delete();
		}
	}

	/**
	 * The client's database; the default client without one of its own in the configuration is the
	 * system database (config/database.properties), as DataSourceFactory gives it.
	 */
	private Database getDatabase(Client client) {
		// Only a client with no database of its own, whose id equals the configured default
		// database, falls through to the system pool. Every other client uses getDatabase() as it
		// is.
		if (client.getRealDatabase() != null || !client.getId().equals(Configuration.getInstance().getDefaultDatabase())) {
			return client.getDatabase();
		}
		// The cast requires the system data source to be a HikariDataSource; otherwise it throws
		// ClassCastException.
		HikariDataSource system = (HikariDataSource) DataSourceFactory.getDataSource();
		Database database = new Database();
		database.setUrl(system.getJdbcUrl());
		database.setName(getUri(system.getJdbcUrl()).getPath().substring(1));
		database.setUsername(system.getUsername());
		database.setPassword(system.getPassword());
		return database;
	}

	private File createBackupFile(Client sourceClient) {
		// Resolved through getDatabase, so the default client without its own entry is dumped from
		// the system database.
		Database sourceDatabase = getDatabase(sourceClient);
		URI uri = getUri(sourceDatabase.getUrl());
		String referenceDbName = sourceDatabase.getName();
		File backupFile = getBackupFile(referenceDbName);
		
		List<String> cmd = new ArrayList<>();
		cmd.add("pg_dump");
		cmd.add("-h");
		cmd.add(uri.getHost());
		if(uri.getPort() != -1){
			cmd.add("-p");
			cmd.add(String.valueOf(uri.getPort()));
		}
		cmd.add("-U");
		cmd.add(sourceDatabase.getUsername());
		cmd.add("-f");
		cmd.add(backupFile.getAbsolutePath());
		cmd.add(referenceDbName);
		
		runCommand(cmd, sourceDatabase.getPassword());
		return backupFile;
	}

}
