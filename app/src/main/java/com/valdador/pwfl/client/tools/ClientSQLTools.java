/*
 * Runs the given SQL text on a new connection from InternalDataBase and copies every row into its
 * own map before try-with-resources closes the result set, statement and connection, so the
 * returned list stays usable after the connection is gone.
 */
package com.valdador.pwfl.client.tools;

import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The client extensions' queries on the program's database: each row a map of column label to
 * value; null when the query fails (logged).
 */
public class ClientSQLTools {

	private static final Logger log = Logger.getLogger(ClientSQLTools.class);

	public List<Map<String, Object>> selectQuery(String query) {
		// The three resources close in reverse order, result set first and connection last, also
		// when the query throws.
		try (Connection connection = InternalDataBase.connect(); Statement statement = connection.createStatement();
				ResultSet result = statement.executeQuery(query)) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			ResultSetMetaData metaData = result.getMetaData();
			while (result.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				// JDBC columns are numbered from 1; two columns sharing a label land on one key,
				// and the later column's value replaces the earlier one.
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					row.put(metaData.getColumnLabel(i), result.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			log.error("Query failed: " + query, e);
			// Callers must tell a failed query (null) from a query that matched nothing (an empty
			// list).
			return null;
		}
	}
}
