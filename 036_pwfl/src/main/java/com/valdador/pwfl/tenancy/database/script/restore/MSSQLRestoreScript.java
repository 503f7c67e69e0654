/*
 * Copies one SQL Server database onto another by building a single T-SQL batch. The batch backs up
 * the source to a .bak file in the master database's data directory, then restores it over the
 * target, moving its files to paths named after the target. The reference and client variants both
 * come down to the same restore with two database names. Names are escaped with literal or
 * identifier before they go into the batch, and the batch runs through the shared ScriptRunner.
 */
package com.valdador.pwfl.tenancy.database.script.restore;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.ReferenceDatabase;
import com.valdador.pwfl.tenancy.database.script.ScriptRunner;

import org.apache.commons.lang3.StringUtils;

public class MSSQLRestoreScript implements RestoreScript {

	private ScriptRunner scriptRunner;

	public MSSQLRestoreScript(ScriptRunner scriptRunner) {
		this.scriptRunner = scriptRunner;
	}

	@Override
	public void restoreFromReferenceDb(ReferenceDatabase referenceDatabase, Client client) {
		String referenceDbName = referenceDatabase.getDbName();
		String targetDbName = client.getDatabase().getName();
		restore(referenceDbName, targetDbName);
	}
	
	@Override
	public void restoreFromExistingClient(Client sourceClient, Client targetClient) {
		String sourceDbName = sourceClient.getDatabase().getName();
		String targetDbName = targetClient.getDatabase().getName();
		restore(sourceDbName, targetDbName);
	}
	
	private void restore(String sourceDbName, String targetDbName){
		StringBuilder cmd = new StringBuilder();
		cmd.append("USE master\n");
		cmd.append("DECLARE @path varchar(1024);\n");
		cmd.append("DECLARE @backup varchar(1024);\n");
		cmd.append("DECLARE @reference varchar(1024);\n");
		cmd.append("DECLARE @referenceLog varchar(1024);\n");
		// data files are placed in the same directory as master.mdf
		cmd.append("SELECT @path = SUBSTRING(physical_name, 1, CHARINDEX(N'master.mdf', LOWER(physical_name)) - 1)");
		cmd.append("FROM sys.database_files\n");
		cmd.append("WHERE name = 'master'\n");
		// Example: with master at C:\Data\master.mdf, @path is C:\Data\ and source ref gives
		// C:\Data\ref_backup.bak. WITH INIT overwrites any earlier backup in that file.
		cmd.append("SET @backup = CONCAT(@path, '" + literal(sourceDbName) + "_backup.bak');\n");
		cmd.append("SET @reference = CONCAT(@path, '" + literal(targetDbName) + ".mdf');\n");
		cmd.append("SET @referenceLog = CONCAT(@path, '" + literal(targetDbName) + "_log.ldf');\n");
		cmd.append("BACKUP DATABASE " + identifier(sourceDbName) + " TO DISK = @backup WITH INIT\n");
		// Forces other sessions off the target, rolling back their work, so that no one else is
		// using it until the restore is done.
		cmd.append("ALTER DATABASE " + identifier(targetDbName) + " SET SINGLE_USER WITH ROLLBACK IMMEDIATE\n");
		cmd.append("RESTORE DATABASE " + identifier(targetDbName) + " FROM DISK = @backup\n");
		cmd.append("WITH REPLACE,\n");
		// The MOVE clauses name the backup's logical files as the source name and the source name
		// plus _log. The restore works only when the source database's logical files follow that
		// naming.
		cmd.append("MOVE '" + literal(sourceDbName) + "' TO @reference,\n");
		cmd.append("MOVE '" + literal(sourceDbName) + "_log' TO @referenceLog\n");
		cmd.append("ALTER DATABASE " + identifier(targetDbName) + " SET MULTI_USER\n");
		// The trailing GO ends the batch, matching the GO delimiter ScriptRunner sets for mssql.
		cmd.append("GO");
		
		// autoCommit is true because SQL Server refuses BACKUP and RESTORE inside a user
		// transaction.
		scriptRunner.executeBlock(cmd.toString(), true);
	}

	// escapes a value placed inside a single-quoted string literal
	private String literal(String value){
		// Example: it's becomes it''s.
		return StringUtils.replace(value, "'", "''");
	}

	// wraps a database name in brackets, escaping closing brackets
	private String identifier(String value){
		// Example: a]b becomes [a]]b].
		return "[" + StringUtils.replace(value, "]", "]]") + "]";
	}

}
