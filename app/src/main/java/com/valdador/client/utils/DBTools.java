package com.valdador.client.utils;

import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The invoice tasks' reads of the program's database: a constant of the client's settings
 * (table pm_client_constants) and the rows of the query a task names (a table or view), those whose
 * columns named by the criteria hold their values, each column's value as text.
 */
public final class DBTools {

	private DBTools() {
	}

	/** The value of the constant of that name, or null. */
	public static String GetConstatntFromDB(String name) throws SQLException {
		try (Connection connection = InternalDataBase.connect();
				PreparedStatement statement = connection.prepareStatement("SELECT value FROM pm_client_constants WHERE name = ?")) {
			statement.setString(1, name);
			try (ResultSet result = statement.executeQuery()) {
				return result.next() ? result.getString(1) : null;
			}
		}
	}

	public static List<Map<String, String>> GetDataFromDB(String queryId, Map<String, String> criteria) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(queryId));
		List<String> values = new ArrayList<String>();
		for (Map.Entry<String, String> criterion : criteria.entrySet()) {
			sql.append(values.isEmpty() ? " WHERE " : " AND ").append("CAST(").append(quote(criterion.getKey())).append(" AS TEXT) = ?");
			values.add(criterion.getValue());
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (Connection connection = InternalDataBase.connect(); PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < values.size(); i++) {
				statement.setString(i + 1, values.get(i));
			}
			try (ResultSet result = statement.executeQuery()) {
				ResultSetMetaData metaData = result.getMetaData();
				while (result.next()) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						row.put(metaData.getColumnLabel(i), result.getString(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
