/*
 * Stand-in for com.lutris.appserver.server.sql.DBTransaction of the engine's persistence layer
 * (outside code that no registry serves), written from the program's callers. The stand-in engine
 * keeps its state in memory, so a transaction only records how it ended.
 */
package com.lutris.appserver.server.sql;

public class DBTransaction {

	private final String databaseName;
	private String status = "open";

	public DBTransaction(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void commit() {
		status = "committed";
	}

	public void rollback() {
		status = "rolledback";
	}

	public void release() {
		status = "released";
	}

	public String getStatus() {
		return status;
	}
}
