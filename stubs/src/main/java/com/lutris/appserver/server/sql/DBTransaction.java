/*
 * Stand-in for com.lutris.appserver.server.sql.DBTransaction of the engine's persistence layer
 * (outside code that no registry serves), written from the program's callers. The stand-in engine
 * keeps its state in memory, so a transaction has nothing to commit, roll back or release.
 */
package com.lutris.appserver.server.sql;

public class DBTransaction {

	public void commit() {
	}

	public void rollback() {
	}

	public void release() {
	}
}
