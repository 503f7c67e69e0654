/* Stand-in for the logical database of the engine's persistence layer (com.lutris, outside code that no registry serves), written from the program's callers: hands out transactions under its name. */
package com.lutris.appserver.server.sql;

public class LogicalDatabase {

	private final String name;

	public LogicalDatabase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public DBTransaction createTransaction() {
		return new DBTransaction();
	}
}
