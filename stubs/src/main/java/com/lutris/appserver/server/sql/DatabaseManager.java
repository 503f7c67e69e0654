/* Stand-in for the database manager of the engine's persistence layer (com.lutris, outside code that no registry serves), written from the program's callers: logical databases by name and a counter for object ids. */
package com.lutris.appserver.server.sql;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseManager {

	private final Map<String, LogicalDatabase> databases = new ConcurrentHashMap<>();
	private final AtomicLong nextObjectId = new AtomicLong(System.currentTimeMillis());

	public LogicalDatabase findLogicalDatabase(String name) {
		return databases.computeIfAbsent(name == null ? "" : name, LogicalDatabase::new);
	}

	public ObjectId allocateObjectId() {
		return new ObjectId(nextObjectId.incrementAndGet());
	}
}
