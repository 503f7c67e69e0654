package com.talrarex.CUF.util.extension;

import com.talrarex.database.DBManagement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQL of the client extensions on the program's own database, through a connection of the system
 * data source; each row comes as a map of column label (in lower case, as the callers read it) to value as text.
 */
public final class InternalDataBase {

	private InternalDataBase() {
	}

	public static Connection connect() throws SQLException {
		return DBManagement.ConnectToDB();
	}

	public static void distconnect(Connection connection) throws SQLException {
		DBManagement.CloseConnection(connection);
	}

	public static ArrayList<HashMap<String, String>> executeQuery(Connection connection, String query) throws SQLException {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(query)) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					row.put(metaData.getColumnLabel(i).toLowerCase(), resultSet.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * The first row of the result; an empty map when there is none.
	 */
	public static HashMap<String, String> executeOneResultQuery(Connection connection, String query) throws SQLException {
		ArrayList<HashMap<String, String>> rows = executeQuery(connection, query);
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	public static void executeNoResultQuery(Connection connection, String query) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(query);
		}
	}
}
