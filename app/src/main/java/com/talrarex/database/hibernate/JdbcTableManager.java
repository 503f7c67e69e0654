package com.talrarex.database.hibernate;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.jdbc.Work;

/**
 * Work run in a Hibernate session: tells whether the named table exists in the session's
 * database (its name as given, in lower or in upper case).
 */
public class JdbcTableManager implements Work {

	private final String tableName;
	private boolean exists;

	public JdbcTableManager(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public void execute(Connection connection) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		exists = false;
		for (String name : new String[] { tableName, tableName.toLowerCase(), tableName.toUpperCase() }) {
			try (ResultSet tables = metaData.getTables(null, null, name, new String[] { "TABLE" })) {
				if (tables.next()) {
					exists = true;
					return;
				}
			}
		}
	}

	public boolean isExists() {
		return exists;
	}
}
