package com.valdador.cuf.sql.query;

import java.util.ArrayList;
import java.util.List;

/**
 * An SQL statement that changes data (INSERT, UPDATE, DELETE) with its named parameters.
 */
public class DMLQuery {

	private String query;
	private final List<ParamValue> parameters = new ArrayList<ParamValue>();

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public List<ParamValue> getParameters() {
		return parameters;
	}

	public void addParameter(ParamValue parameter) {
		parameters.add(parameter);
	}

	@Override
	public String toString() {
		return query + " " + parameters;
	}
}
