/* Stand-in for org.enhydra.dods.DODS of the engine's persistence layer (outside code that no registry serves), written from the program's callers. */
package org.enhydra.dods;

import com.lutris.appserver.server.sql.DatabaseManager;

public class DODS {

	private static final DatabaseManager DATABASE_MANAGER = new DatabaseManager();

	private DODS() {
	}

	public static DatabaseManager getDatabaseManager() {
		return DATABASE_MANAGER;
	}
}
