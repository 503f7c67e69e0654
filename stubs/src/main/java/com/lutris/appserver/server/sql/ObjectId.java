/* Stand-in for the object id of the engine's persistence layer (com.lutris, outside code that no registry serves), written from the program's callers. */
package com.lutris.appserver.server.sql;

import java.math.BigDecimal;

public class ObjectId {

	private final BigDecimal value;

	public ObjectId(long value) {
		this.value = BigDecimal.valueOf(value);
	}

	public BigDecimal toBigDecimal() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
