/*
 * Builds SQL Server specific SQL text for native queries: existence checks, table and index DDL,
 * timestamp literals, row limits and a sequence emulation kept in a table. When the class is
 * initialized, a static block runs once per tenant. In a single transaction it creates the
 * pm_sequences table if it is missing and recreates the pm_nextval procedure; on failure it rolls
 * back and throws an Error. After that, the sequence methods only build statements against
 * pm_sequences, and callers run them. Names that go into string literals have single quotes
 * doubled.
 */
package com.talrarex.database.dbspecific;

import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.tenancy.support.TenantAction;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.xpdl.elements.BasicType;

public class MicrosoftSQLServer extends AbstractNativeSql implements NativeSql {

	/**
	 * Seconds since the epoch multiplied by 1000, so the result has whole-second precision. The
	 * cast to bigint comes before the multiplication because the millisecond count is too large
	 * for int.
	 */
	private static final String CURRENT_TIMESTAMP_IN_MILLISECONDS_QUERY_PART = "cast(DATEDIFF(second, '1970-01-01 00:00:00', getdate()) as bigint)*1000";
	/**
	 * Returns text columns of at least 100 characters in dbo base tables whose column name
	 * contains one of the listed substrings, plus every such column in tables whose name contains
	 * pm_idx; lower() makes the matching case-insensitive.
	 */
	private static final String TABLE_AND_COLUMN_NAMES_FOR_USERNAME_CHANGE_QUERY = "SELECT c.table_name AS table_name, c.column_name AS column_name FROM information_schema.columns c JOIN information_schema.tables t ON (c.table_name = t.table_name) WHERE ((lower(c.table_name) LIKE '%pm_idx%') OR (lower(c.column_name) LIKE '%user%') OR (lower(c.column_name) LIKE '%requester%') OR (lower(c.column_name) LIKE '%resource%') OR (lower(c.column_name) LIKE '%char%') OR (lower(c.column_name) LIKE '%recipient%') OR (lower(c.column_name) LIKE '%object%') OR (lower(c.column_name) LIKE '%author%') OR (lower(c.column_name) LIKE '%uploader%') OR (lower(c.column_name) LIKE '%receiver%') OR (lower(c.column_name) LIKE '%owner%')) AND c.data_type IN ('char', 'varchar', 'nchar', 'nvarchar') AND c.character_maximum_length >= 100 AND t.table_type = 'BASE TABLE' AND t.table_schema = 'dbo'";

	static {
		// The Runnable opens and closes its own connection on each call, so each tenant's setup is
		// independent.
		TenantAction.get().everyTenant(new Runnable() {
			@Override
			public void run() {
				Connection connection = null;
				Statement statement = null;
				try {
					connection = DBUtils.connectToDB();
					// Auto-commit is off so that the table creation and the procedure recreation
					// commit together or roll back together.
					connection.setAutoCommit(false);
					statement = connection.createStatement();
					// The IF NOT EXISTS guard keeps existing sequence rows across repeated
					// startups.
					statement.executeUpdate("IF NOT EXISTS (SELECT 1 FROM sysobjects WHERE type='U' AND name='pm_sequences') CREATE TABLE pm_sequences (id BIGINT PRIMARY KEY IDENTITY(1, 1), name VARCHAR(128) UNIQUE NOT NULL, increment TINYINT DEFAULT 1 NOT NULL, current_value BIGINT DEFAULT 1 NOT NULL)");
					// The procedure is dropped and recreated on every startup so its body always
					// matches the one below; CREATE PROCEDURE runs as its own statement because
					// SQL Server requires it to start a batch.
					statement.executeUpdate("IF EXISTS (SELECT 1 FROM sysobjects WHERE type='P' AND name='pm_nextval') DROP PROCEDURE pm_nextval");
					// One UPDATE both adds the increment and copies the new value into the output
					// parameter, so the value is taken from the same row write; current_value 1
					// with increment 1 yields 2.
					statement.executeUpdate("CREATE PROCEDURE pm_nextval @pm_sequence_name VARCHAR(128), @pm_sequence_value BIGINT OUTPUT AS UPDATE pm_sequences SET @pm_sequence_value = current_value = current_value + increment WHERE name = @pm_sequence_name RETURN @pm_sequence_value");
					connection.commit();
				} catch (Throwable t) {
					LOG.fatal(t.getMessage(), t);
					try {
						if (connection != null) {
							connection.rollback();
						}
					} catch (SQLException sqle) {
						LOG.error(sqle.getMessage(), sqle);
					}
					// Thrown out of run() as an Error, not a checked exception, so sequence setup
					// failure is not silently ignored.
					throw new Error("Nie udało się zainicjować mechanizmu sekwencji.", t);
				} finally {
					// Auto-commit is restored before closeConnection, so the connection leaves in
					// its default mode.
					try {
						if (connection != null) {
							connection.setAutoCommit(true);
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException sqle) {
						LOG.error(sqle.getMessage(), sqle);
					}
					DBUtils.closeConnection(connection);
				}
			}
		});
	}

	@Override
	public String getCaseInsensitiveComparisonQueryPart(String value) {
		return value;
	}

	@Override
	public String getColumnExistsQuery(String tableName, String columnName) {
		// The capacity is only a sizing hint; both names become quoted literals, and upper() on
		// both sides makes the match case-insensitive.
		StringBuilder query = new StringBuilder(
				108 + tableName.length() + columnName.length());
		query.append(
				"SELECT 1 FROM information_schema.columns WHERE upper(table_name)=upper('");
		query.append(tableName.replace("'", "''"));
		query.append("') AND upper(column_name)=upper('");
		query.append(columnName.replace("'", "''"));
		query.append("')");
		return query.toString();
	}

	@Override
	public String[] getCreateDocumentsClassTableQueries(
			String documentsClassId) {
		// The class id is appended as given, so id 12 gives table pm_idx00012; the fileid index
		// statement follows the CREATE TABLE, so callers running the array in order create the
		// table first.
		StringBuilder tableCreateQuery = new StringBuilder(
				"CREATE TABLE pm_idx000");
		tableCreateQuery.append(documentsClassId);
		tableCreateQuery
				.append(" (id int IDENTITY(1,1) PRIMARY KEY, fileid int UNIQUE, expiretion_date datetime, expired int DEFAULT 0)");
		List<String> results = new ArrayList<String>();
		results.add(tableCreateQuery.toString());
		String[] indexes = createIndexes("pm_idx000" + documentsClassId,
				"fileid");
		for (String index : indexes) {
			results.add(index);
		}
		return results.toArray(new String[] {});
	}

	@Override
	public String[] getCreateIndicesTableQueries(String tableName,
			String[] columnNames, BasicType[] columnTypes)
			throws IllegalArgumentException {
		// Lengths are checked before anything is built, because names and types are paired by
		// index.
		if (columnNames.length != columnTypes.length) {
			throw new IllegalArgumentException(
					"Rozmiar tablicy z nazwami kolumn jest inny niż rozmiar tablicy z typami.");
		}
		StringBuilder tableCreateQuery = new StringBuilder("CREATE TABLE ");
		tableCreateQuery.append(tableName);
		tableCreateQuery
				.append(" ( id int IDENTITY(1,1) PRIMARY KEY, processId varchar(1024)");
		for (int i = 0; i < columnNames.length; i++) {
			tableCreateQuery.append(", ");
			tableCreateQuery.append(columnNames[i]);
			// INTEGER maps to int and FLOAT to float; any other type string becomes varchar(4000),
			// matching getVarcharLength. For example, names {a, b} with types INTEGER and another
			// type produce "..., processId varchar(1024), a int, b varchar(4000))".
			if (columnTypes[i].getType().equals("INTEGER")) {
				tableCreateQuery.append(" int");
			} else if (columnTypes[i].getType().equals("FLOAT")) {
				tableCreateQuery.append(" float");
			} else {
				tableCreateQuery.append(" varchar(4000)");
			}
		}
		tableCreateQuery.append(")");
		return new String[] { tableCreateQuery.toString() };
	}

	@Override
	public String getCreateSequenceQuery(String sequenceName,
			int initialValue, int incrementValue) {
		// The increment and the start value are stored as given. Because pm_nextval adds the
		// increment before returning, initial 5 with increment 1 makes the first next value 6. A
		// duplicate name fails the UNIQUE constraint, and the increment must fit TINYINT (0 to
		// 255).
		StringBuilder query = new StringBuilder(63 + sequenceName.length());
		query.append(
				"INSERT INTO pm_sequences (name, increment, current_value) VALUES ('");
		query.append(sequenceName.replace("'", "''"));
		query.append("', ");
		query.append(incrementValue);
		query.append(", ");
		query.append(initialValue);
		query.append(')');
		return query.toString();
	}

	@Override
	public String getCurrentSequenceValueQuery(String sequenceName) {
		// Reads the stored value without advancing it.
		StringBuilder query = new StringBuilder(51 + sequenceName.length());
		query.append(
				"SELECT current_value AS currval FROM pm_sequences WHERE name='");
		query.append(sequenceName.replace("'", "''"));
		query.append('\'');
		return query.toString();
	}

	@Override
	public String getCurrentTimestampInMillisecondsQueryPart() {
		return CURRENT_TIMESTAMP_IN_MILLISECONDS_QUERY_PART;
	}

	@Override
	public String getDropSequenceQuery(String sequenceName) {
		StringBuilder query = new StringBuilder(36 + sequenceName.length());
		query.append("DELETE FROM pm_sequences WHERE name='");
		query.append(sequenceName.replace("'", "''"));
		query.append('\'');
		return query.toString();
	}

	@Override
	public String getNextSequenceValueQuery(String sequenceName) {
		// JDBC call escape whose "?" receives the procedure's return value;
		// isNextSequenceValueQueryAProcedureCall returning true marks it for execution as a call.
		StringBuilder query = new StringBuilder(29 + sequenceName.length());
		query.append("{? = CALL pm_nextval('");
		query.append(sequenceName.replace("'", "''"));
		query.append("', 0)}");
		return query.toString();
	}

	@Override
	public String getResetSequenceValueQuery(String sequenceName) {
		// Sets current_value to 1 whatever start value the sequence was created with, so the next
		// value after a reset is 1 plus the increment.
		StringBuilder query = new StringBuilder(41 + sequenceName.length());
		query.append("UPDATE pm_sequences SET current_value=1 WHERE name='");
		query.append(sequenceName.replace("'", "''"));
		query.append('\'');
		return query.toString();
	}

	@Override
	public String getSequenceExistsQuery(String sequenceName) {
		StringBuilder query = new StringBuilder(38 + sequenceName.length());
		query.append("SELECT 1 FROM pm_sequences WHERE name='");
		query.append(sequenceName.replace("'", "''"));
		query.append('\'');
		return query.toString();
	}

	@Override
	public String getTableExistsQuery(String tableName) {
		StringBuilder query = new StringBuilder(74 + tableName.length());
		query.append(
				"SELECT 1 FROM information_schema.tables WHERE upper(table_name)=upper('");
		query.append(tableName.replace("'", "''"));
		query.append("')");
		return query.toString();
	}

	@Override
	public String getTablesAndColumnsForUsernameChangeQuery() {
		return TABLE_AND_COLUMN_NAMES_FOR_USERNAME_CHANGE_QUERY;
	}

	@Override
	public String getTimestampQueryPart(Date date) {
		// Formats to minute precision in the JVM default time zone, dropping seconds. A new
		// formatter is made per call because SimpleDateFormat is not thread-safe.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");
		return '\'' + dateFormat.format(date) + '\'';
	}

	@Override
	public boolean isNextSequenceValueQueryAProcedureCall() {
		return true;
	}

	@Override
	public boolean isResetSequenceValueQueryAnUpdate() {
		return true;
	}

	@Override
	public String convertedToCharStatement(String variable) {
		return "cast(" + variable + " as varchar(255))";
	}

	@Override
	public String[] createIndexes(String tableName, String... columnName) {
		// Builds one statement per column, named i_<table>_<column>; table t with column fileid
		// gives "CREATE INDEX i_t_fileid ON t(fileid)". No columns gives an empty array.
		String[] SQLs = new String[columnName.length];
		for (int i = 0; i < columnName.length; i++) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE INDEX ").append("i_").append(tableName)
					.append("_").append(columnName[i]).append(" ON ")
					.append(tableName).append("(").append(columnName[i])
					.append(")");
			SQLs[i] = sb.toString();
		}
		return SQLs;
	}

	@Override
	public String[] getColumnsToIndexForCreateIdxTable() {
		return new String[] { "id", "processid" };
	}

	@Override
	public String getLimitQuery(String query, int limit) {
		// Delegates to Hibernate's SQLServerDialect with offset 0, creating a new dialect object
		// on each call.
		org.hibernate.dialect.SQLServerDialect sql = new org.hibernate.dialect.SQLServerDialect();
		return sql.getLimitString(query, 0, limit);
	}

	@Override
	public String getNolock() {
		String nolock = Shark.getInstance().getProperties()
				.getProperty("NOLOCK");
		// The hint is added only when the Shark property NOLOCK equals "true", ignoring case. When
		// the property is missing the result is an empty string, so callers can always concatenate
		// it; the padding spaces keep it separate from the surrounding SQL.
		if (nolock != null && nolock.equalsIgnoreCase("true")) {
			return " WITH (NOLOCK) ";
		} else {
			return "";
		}
	}

	@Override
	public String getUserFullName() {
		// Uses SQL Server string concatenation; under the default CONCAT_NULL_YIELDS_NULL setting,
		// a null first or last name makes the whole expression null.
		return " firstname + ' ' + lastname ";
	}

	@Override
	public long getVarcharLength() {
		return 4000;
	}

	@Override
	public String getDatabaseName(String connectionUrl) {
		Matcher m = Pattern.compile(
				"jdbc:sqlserver://((\\d|\\.|\\w|-|_)+)(:[0-9]+)?(;(\\w)+=(\\w|\\d|-| )+)*;databaseName=((\\w|\\d)+)+")
				.matcher(connectionUrl);
		if (m.find()) {
			return m.group(7);
		}
		return null;
	}

	@Override
	public String getRenameTableQuery(String currentName, String newName) {
		// Joined without a separator, giving "EXEC sp_rename old , new"; both names are inserted
		// as given.
		return StringUtils.join(
                new String[] { "EXEC sp_rename ", currentName, " , ", newName });
	}
}
