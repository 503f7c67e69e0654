/*
 * Validates a SQL query on construction, asks the database layer for the names and database types
 * of the query's result columns, and then replaces each database type with the validator's type
 * name. After that the instance serves the validated query text and per-column type lookups.
 * setNamesTypes lets a caller replace the whole name-to-type map afterwards.
 */
package com.talrarex.util.reports.view;

import com.talrarex.database.DBManagement;
import com.talrarex.util.reports.sqlquery.validator.Validator;
import com.talrarex.util.reports.sqlquery.validator.ValidatorFactory;

import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ViewQuery {

	private Validator validator = (new ValidatorFactory()).make();
	private static final String message
		= "SELECT text('System could not display results due to security reasons.') AS SyntaxQueryError";
	private static final String message2
		= "System_nie_moze_wykonac_zapytania_ze_wzgledow_bezpieczenstwa";
	
	private Map<String, String> namesTypes;
	private String baseQuery;
	
	public ViewQuery(String query) throws SQLException {
		try {
			// Any validation failure is rethrown as an SQLException carrying only message2, so the
			// original cause is not passed on.
			baseQuery = validator.validate(query);
		}catch(Exception e) {
			throw new SQLException(message2);
		}
		
		// Column metadata is read for the validated text, not the raw query argument.
		namesTypes = (new DBManagement()).variableNamesAndTypes(baseQuery);
		
		try {
			for(String name : namesTypes.keySet()) {
				String dbType = namesTypes.get(name);
				String type = validator.getType(dbType);
				
				// Each name is already a key, so put only overwrites its value and the key set
				// stays the same while it is iterated.
				namesTypes.put(name, type);
			}
		}catch(Exception e) {
			throw new SQLException("Zapytanie_zawiera_bledy");
		}
	}
	
	public Optional<String> type(String name) {
		String type = namesTypes.get(name);
		// Gives an empty Optional when the name is not a column of the query.
		return Optional.ofNullable(type);
	}
	
	public Set<String> variableSet() {
		return namesTypes.keySet();
	}

	/**
	 * @param namesTypes the namesTypes to set
	 */
	public void setNamesTypes(Map<String, String> namesTypes) {
		this.namesTypes = namesTypes;
	}

	/**
	 * @return the namesTypes
	 */
	public Map<String, String> getNamesTypes() {
		return namesTypes;
	}
	
	public String toSQL() {
		return baseQuery;
	}
	
}
