package com.valdador.pwfl.database;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.Oracle8iDialect;
import org.hibernate.dialect.SQLServerDialect;

/**
 * SQL pieces that differ between databases, told by the Hibernate dialect set at startup.
 */
public final class NativeSqlUtils {

	private static Dialect dialect;

	private NativeSqlUtils() {
	}

	public static void setDialect(Dialect dialect) {
		NativeSqlUtils.dialect = dialect;
	}

	public static DatabaseType getDatabaseType() {
		if (dialect instanceof SQLServerDialect) {
			return DatabaseType.MSSQL;
		} else if (dialect instanceof Oracle8iDialect) {
			return DatabaseType.Oracle;
		}
		return DatabaseType.PostgreSQL;
	}

	/**
	 * The literal of a boolean in this database's SQL, for example true or 1.
	 */
	public static String getBooleanValue(Boolean value) {
		return dialect.toBooleanValueString(Boolean.TRUE.equals(value));
	}

	/**
	 * A query giving one row when the table has the column; names are compared ignoring case.
	 */
	public static String doesColumnExistQuery(String tableName, String columnName) {
		String query = "SELECT 1 FROM information_schema.columns WHERE upper(table_name) = upper('%s') AND upper(column_name) = upper('%s')";
		if (getDatabaseType() == DatabaseType.Oracle) {
			query = "SELECT 1 FROM user_tab_columns WHERE upper(table_name) = upper('%s') AND upper(column_name) = upper('%s')";
		}
		return String.format(query, tableName.replace("'", "''"), columnName.replace("'", "''"));
	}
}
