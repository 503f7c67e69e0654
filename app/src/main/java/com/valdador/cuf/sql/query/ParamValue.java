package com.valdador.cuf.sql.query;

import com.valdador.cuf.sql.query.type.SqlTypes;

/**
 * A named parameter of a query (":name" in its SQL), its value and SQL type.
 */
public class ParamValue {

	private final String name;
	private final Object value;
	private final SqlTypes type;

	public ParamValue(String name, Object value, SqlTypes type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public SqlTypes getType() {
		return type;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
