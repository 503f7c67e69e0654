/*
 * Runs SQL against one data source; each instance wraps a JdbcTemplate built by forDataSource. It
 * creates databases and runs scripts read from a classpath folder chosen by database type. It
 * loads a new client's schema in one of three ways: from the empty schema script, by restoring the
 * reference database, or by restoring another client's database. Restores are handed to a
 * RestoreScript picked by database type, and the MSSQL one calls back into executeBlock on this
 * same runner. Multi-statement scripts go through BlockScriptRunner on a single connection.
 */
package com.valdador.pwfl.tenancy.database.script;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.ConfigurationService;
import com.valdador.pwfl.tenancy.config.ReferenceDatabase;
import com.valdador.pwfl.tenancy.database.script.restore.MSSQLRestoreScript;
import com.valdador.pwfl.tenancy.database.script.restore.PostgresRestoreScript;
import com.valdador.pwfl.tenancy.database.script.restore.RestoreScript;
import com.valdador.pwfl.util.SpringContext;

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
import org.springframework.util.Assert;

public class ScriptRunner {
	
	private static final String DB_SCHEMA_FILENAME = "db_schema.sql";
	/**
	 * Computed once, when the class is initialized, so the database type at that moment fixes the
	 * script folder for the life of the class. For example, type "postgres" gives
	 * "scripts/postgres/".
	 */
	private static final String BASE_PATH = getBasePath();
	private JdbcTemplate jdbcTemplate;
	
	public static ScriptRunner forDataSource(DataSource dataSource){
		return new ScriptRunner(dataSource);
	}
	
	private ScriptRunner(DataSource dataSource){
		jdbcTemplate = new JdbcTemplate(dataSource);
	}
	
	private static String getBasePath(){
		String databaseType = Configuration.getInstance().getDatabaseType();
		return buildBasePathForDatabase(databaseType);
	}
	
	private static String buildBasePathForDatabase(String databaseType){
		return "scripts/" + databaseType + "/";
	}
	
	public void createDatabase(String databaseName){
		// double quotes inside a quoted identifier are escaped by doubling them
		execute("create database \"" + StringUtils.replace(databaseName, "\"", "\"\"") + "\"");
	}
	
	/**
	 * schemaSource must be exactly "empty", "reference" or "client"; anything else, including
	 * null, throws IllegalArgumentException. schemaFromClient is read only for "client". There it
	 * must name a configured client, or Assert throws IllegalArgumentException.
	 */
	public void loadDatabaseSchema(Client targetClient, String schemaSource, String schemaFromClient){
		if("empty".equals(schemaSource)){
			// Runs db_schema.sql from the type's folder, for example
			// scripts/postgres/db_schema.sql.
			executeScriptFromFile(DB_SCHEMA_FILENAME);
		} else if("reference".equals(schemaSource)){
			restoreFromReferenceDb(targetClient);
		} else if("client".equals(schemaSource)){
			Client sourceClient = Configuration.getInstance().getClient(schemaFromClient);
			Assert.notNull(sourceClient, "Client [" + schemaFromClient + "] is not defined");
			restoreFromClientDb(sourceClient, targetClient);
		} else {
			throw new IllegalArgumentException("Invalid value of parameter 'schemaSource': " + schemaSource);
		}
	}
	
	private void restoreFromReferenceDb(Client client) {
		// the configuration the clients' screen sets the reference database in
		Configuration configuration = SpringContext.getBean(ConfigurationService.class).getConfiguration();
		String databaseType = configuration.getDatabaseType(); 
		ReferenceDatabase referenceDatabase = configuration.getReferenceDatabase();
		Assert.notNull(referenceDatabase, "Reference database is not defined");
		// Postgres gets the JdbcTemplate so it can look up connection URLs. MSSQL gets this runner
		// so that its generated batch runs through executeBlock.
		RestoreScript restoreScript;
		if("postgres".equals(databaseType)){
			restoreScript = new PostgresRestoreScript(jdbcTemplate);
		} else if("mssql".equals(databaseType)){
			restoreScript = new MSSQLRestoreScript(this);
		} else {
			throw new IllegalArgumentException("Unsupported type of database: " + databaseType);
		}
		
		restoreScript.restoreFromReferenceDb(referenceDatabase, client);
	}
	
	private void restoreFromClientDb(Client sourceClient, Client targetClient) {
		// Unlike the reference path, this path reads the database type from
		// Configuration.getInstance().
		Configuration configuration = Configuration.getInstance();
		String databaseTyp = configuration.getDatabaseType(); 
		RestoreScript restoreScript;
		if("postgres".equals(databaseTyp)){
			restoreScript = new PostgresRestoreScript(jdbcTemplate);
		} else if("mssql".equals(databaseTyp)){
			restoreScript = new MSSQLRestoreScript(this);
		} else {
			throw new IllegalArgumentException("Unsupported type of database: " + databaseTyp);
		}
		
		restoreScript.restoreFromExistingClient(sourceClient, targetClient);
	}
	
	/**
	 * A blank or whitespace-only file is skipped without touching the database; a missing file
	 * throws from getFileAsStream.
	 */
	public void executeScriptFromFile(String relativeFilePath){
		String script = readScriptFromFile(relativeFilePath);
		if(StringUtils.isNotBlank(script)){
			executeBlock(script);
		}
	}
	
	public void execute(String script){
		jdbcTemplate.execute(script);
	}
	
	/**
	 * Defaults autoCommit to false; callers whose statements cannot run inside a transaction use
	 * the two-argument form with true.
	 */
	public void executeBlock(String script){
		executeBlock(script, false);
	}
	
	public void executeBlock(String script, final boolean autoCommit){
		// ConnectionCallback keeps every statement of the script on one connection, so session
		// state and the auto-commit setting carry from one statement to the next.
		jdbcTemplate.execute(new ConnectionCallback<Void>() {

			@Override
			public Void doInConnection(Connection con) throws SQLException, DataAccessException {
				BlockScriptRunner blockRunner = new BlockScriptRunner(con);
				blockRunner.setAutoCommit(autoCommit);
				blockRunner.setStopOnError(true);
				
				// MSSQL scripts are split into batches on GO
				String databaseType = Configuration.getInstance().getDatabaseType();
				if("mssql".equals(databaseType)){
					blockRunner.setDelimiter("GO");
				}
				
				blockRunner.runScript(new StringReader(script));
				return null;
			}
			
		});
	}
	
	/**
	 * The stream is closed quietly in finally, whether reading succeeds or throws.
	 */
	private String readScriptFromFile(String relativeFilePath){
		InputStream is = null;
		try{
			String pathToFile = getFullPathToFile(relativeFilePath);
			is = getFileAsStream(pathToFile);
			return getScriptFromStream(is);
			
		} finally{
			IOUtils.closeQuietly(is);
		}
	}
	
	private String getFullPathToFile(String relativeFilePath){
		return BASE_PATH + relativeFilePath;
	}

	private InputStream getFileAsStream(String pathToFile) {
		// Resolved through the class loader, so the path is relative to the classpath root and has
		// no leading slash.
		InputStream is = ScriptRunner.class.getClassLoader().getResourceAsStream(pathToFile);
		if(is == null){
			throw new RuntimeException("Nie znaleziono skryptu: " + pathToFile);
		}
		return is;
	}
	
	private String getScriptFromStream(InputStream is){
		try{
			// This IOUtils.toString overload decodes with the platform default charset. Any I/O
			// error is rethrown unchecked.
			return IOUtils.toString(is);
		} catch (Exception e){
			throw new RuntimeException(e);
		}
	}

}
