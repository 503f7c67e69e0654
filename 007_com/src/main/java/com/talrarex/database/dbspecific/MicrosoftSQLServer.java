/*
 * Supplies SQL Server-specific SQL text for the NativeSql operations: most methods splice their
 * arguments into fixed templates and return strings for the caller to run, without touching the
 * database themselves. The exception is the static initializer, which through TenantAction's
 * everyTenant creates a pm_sequences table and a pm_nextval procedure. These emulate sequences:
 * the sequence methods' queries insert, read, update, delete and call against them. Those queries
 * therefore only work once that setup has succeeded for the database in use. Arguments are
 * appended verbatim, inside quotes or as identifiers.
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
import org.hibernate.dialect.SQLServerDialect;

public class MicrosoftSQLServer extends AbstractNativeSql implements NativeSql{

	/**
	 * Fragment zapytania zwracającego aktualny czas w milisekundach
	 * dla serwera Microsoft SQL Server.
	 */
	private static final String CURRENT_TIMESTAMP_IN_MILLISECONDS_QUERY_PART =
		"cast(DATEDIFF(second, '1970-01-01 00:00:00', getdate()) as bigint)*1000";
	
	/**
	 * Zapytanie zwracające nazwy tabel i kolumn dla zmiany identyfikatora użytkownika
	 * w bazie Microsoft SQL Server.
	 */
	private static final String TABLE_AND_COLUMN_NAMES_FOR_USERNAME_CHANGE_QUERY =
		"SELECT c.table_name AS table_name, c.column_name AS column_name " +
		"FROM information_schema.columns c " +
		"JOIN information_schema.tables t ON (c.table_name = t.table_name) " +
		"WHERE" +
		" (" +
			"(lower(c.table_name) LIKE '%pm_idx%') OR" +
			" (lower(c.column_name) LIKE '%user%') OR" +
			" (lower(c.column_name) LIKE '%requester%') OR" +
			" (lower(c.column_name) LIKE '%resource%') OR" +
			" (lower(c.column_name) LIKE '%char%') OR" +
			" (lower(c.column_name) LIKE '%recipient%') OR" +
			" (lower(c.column_name) LIKE '%object%') OR" +
			" (lower(c.column_name) LIKE '%author%') OR" +
			" (lower(c.column_name) LIKE '%uploader%') OR" +
			" (lower(c.column_name) LIKE '%receiver%') OR" +
			" (lower(c.column_name) LIKE '%owner%')" +
		") " +
		"AND c.data_type IN ('char', 'varchar', 'nchar', 'nvarchar') " +
		"AND c.character_maximum_length >= 100 " +
		"AND t.table_type = 'BASE TABLE' " +
		"AND t.table_schema = 'dbo'";
	
	/*
	 * Własny mechanizm sekwencji dla każdego tenanta: tabela pm_sequences
	 * oraz procedura pm_nextval (por. getters poniżej).
	 */
	static {
		// The schema setup runs inside a Runnable handed to everyTenant; each invocation opens its
		// own connection, so nothing is shared between runs except the database.
		TenantAction.get().everyTenant(new Runnable() {

			@Override
			public void run() {
				Connection connection = null;
				Statement statement = null;
				try {
					connection = DBUtils.connectToDB();
					// Auto-commit is off so the three DDL statements are committed together at the
					// end or rolled back together in the catch block.
					connection.setAutoCommit(false);
					statement = connection.createStatement();
					// The existence check keeps an existing pm_sequences table, and every stored
					// sequence value, when setup runs again; name is UNIQUE, so there is one row
					// per sequence.
					statement.executeUpdate(
						"IF NOT EXISTS (SELECT 1 FROM sysobjects WHERE type='U' AND name='pm_sequences') " +
						"CREATE TABLE pm_sequences (" +
							"id BIGINT PRIMARY KEY IDENTITY(1, 1), " +
							"name VARCHAR(128) UNIQUE NOT NULL, " +
							"increment TINYINT DEFAULT 1 NOT NULL, " +
							"current_value BIGINT DEFAULT 1 NOT NULL" +
						")"
					);
					// The procedure is dropped and recreated on every run, so its body always
					// matches the definition below; CREATE PROCEDURE must start its own batch,
					// hence a separate statement.
					statement.executeUpdate(
						"IF EXISTS (SELECT 1 FROM sysobjects WHERE type='P' AND name='pm_nextval') " +
						"DROP PROCEDURE pm_nextval"
					);
					// The compound SET writes the incremented value to the column and to the
					// output variable in one UPDATE, so the read and the increment happen
					// together; with current_value 5 and increment 1 the call stores and returns
					// 6. An unknown name updates no row and leaves the output at the value passed
					// in.
					statement.executeUpdate(
						"CREATE PROCEDURE pm_nextval @pm_sequence_name VARCHAR(128), @pm_sequence_value BIGINT OUTPUT " +
						"AS " +
						"UPDATE pm_sequences " +
						"SET @pm_sequence_value = current_value = current_value + increment " +
						"WHERE name = @pm_sequence_name " +
						"RETURN @pm_sequence_value"
					);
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
					// The Error keeps the original cause; if everyTenant lets it propagate,
					// MicrosoftSQLServer fails to initialize.
					throw new Error("Nie udało się zainicjować mechanizmu sekwencji.", t);
				} finally {
					try {
						if (connection != null) {
							// Auto-commit is restored before the connection goes to
							// DBUtils.closeConnection, whether setup succeeded or failed.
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

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getCaseInsensitiveComparisonQueryPart(java.lang.String)
	 */
	@Override
    public String getCaseInsensitiveComparisonQueryPart(String value) {
		// The value comes back unchanged, with no upper or lower wrapping, so case handling is
		// left to how the database compares strings.
		return value;
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getColumnExistsQuery(java.lang.String, java.lang.String)
	 */
	public String getColumnExistsQuery(String tableName, String columnName) {
		// Both sides pass through upper, so names match regardless of case; the query yields a row
		// of 1 when the column exists and no rows otherwise. Only names are compared, not the
		// schema.
		final StringBuilder query = new StringBuilder(
			"SELECT 1 FROM information_schema.columns WHERE upper(table_name)=upper('"
		).append(tableName).append("') AND upper(column_name)=upper('").append(columnName
		).append("')"
		);
		return query.toString();
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getCreateDocumentsClassTableQueries(java.lang.String)
	 */
	public String[] getCreateDocumentsClassTableQueries(String documentsClassId) {
		// The table name is pm_idx000 followed by the class id, so id 12 gives pm_idx00012, and
		// createIndexes then adds i_pm_idx00012_fileid.
		final StringBuilder tableCreateQuery = new StringBuilder("CREATE TABLE pm_idx000");
		tableCreateQuery.append(documentsClassId);
		tableCreateQuery.append(" (id int IDENTITY(1,1) PRIMARY KEY, fileid int UNIQUE, expiretion_date datetime, expired int DEFAULT 0)");
		
		// Queries
		final List<String> results = new ArrayList<String>();
		results.add(tableCreateQuery.toString());
		
		// Indexes
		final String[] indexes = createIndexes("pm_idx000" + documentsClassId, "fileid");
		for (String index :	indexes ) {
			results.add(index);
		}

		// The list keeps insertion order, CREATE TABLE first, so running the statements in order
		// creates the table before its index.
		return results.toArray(new String[0]);
	}
	
	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getCreateIndicesTableQueries(java.lang.String, java.lang.String[], org.enhydra.shark.xpdl.elements.BasicType[])
	 */
	@Override
	public String[] getCreateIndicesTableQueries(String tableName, String[] columnNames, BasicType[] columnTypes) throws IllegalArgumentException {
		// Names and types are paired by index, so differing lengths are rejected before any SQL is
		// built.
		if (columnNames.length != columnTypes.length) {
			throw new IllegalArgumentException("Rozmiar tablicy z nazwami kolumn jest inny niż rozmiar tablicy z typami.");
		}
		
		final StringBuilder tableCreateQuery = new StringBuilder("CREATE TABLE ");
		tableCreateQuery.append(tableName);
		tableCreateQuery.append(" ( id int IDENTITY(1,1) PRIMARY KEY, processId varchar(1024)");
		
		// With empty arrays the table holds only id and processId.
		for (int i = 0 ; i < columnNames.length ; i++) {
			tableCreateQuery.append(", ");
			tableCreateQuery.append(columnNames[i]);
			
			// INTEGER maps to int, FLOAT to float, and any other type string to varchar(4000);
			// columns amount (FLOAT) and note (another type) give ", amount float, note
			// varchar(4000)" after processId.
			if ((columnTypes[i].getType()).equals("INTEGER")) {
				tableCreateQuery.append(" int");
			} else if ((columnTypes[i].getType()).equals("FLOAT")) {
				tableCreateQuery.append(" float");
			} else {
				tableCreateQuery.append(" varchar(4000)");
			}
		}

		tableCreateQuery.append(")");
		return new String[]{tableCreateQuery.toString()};
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getCreateSequenceQuery(java.lang.String, int, int)
	 */
	public String getCreateSequenceQuery(String sequenceName, int initialValue,
			int incrementValue) {
		// The row created here is what pm_nextval updates; increment lands in a TINYINT column, so
		// values outside 0 to 255 make the insert fail, and a repeated name violates the UNIQUE
		// constraint.
		final StringBuilder query = new StringBuilder("INSERT INTO pm_sequences (name, increment, current_value) VALUES ('");
		query.append(sequenceName);
		query.append("', ");
		query.append(incrementValue);
		query.append(", ");
		query.append(initialValue);
		query.append(')');
		return query.toString();
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getCurrentSequenceValueQuery(java.lang.String)
	 */
	public String getCurrentSequenceValueQuery(String sequenceName) {
		// Reads current_value without changing it, under the alias currval; an unknown name
		// returns no rows.
		final StringBuilder query = new StringBuilder("SELECT current_value AS currval FROM pm_sequences WHERE name='");
		query.append(sequenceName);
		query.append('\'');
		return query.toString();
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getCurrentTimestampInMillisecondsQueryPart()
	 */
	public String getCurrentTimestampInMillisecondsQueryPart() {
		return CURRENT_TIMESTAMP_IN_MILLISECONDS_QUERY_PART;
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getDropSequenceQuery(java.lang.String)
	 */
	public String getDropSequenceQuery(String sequenceName) {
		// Deleting the row is how a sequence is dropped; a missing name deletes nothing.
		final StringBuilder query = new StringBuilder("DELETE FROM pm_sequences WHERE name='");
		query.append(sequenceName);
		query.append('\'');
		return query.toString();
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getNextSequenceValueQuery(java.lang.String)
	 */
	public String getNextSequenceValueQuery(String sequenceName) {
		// Uses the JDBC call escape: the leading ? receives the procedure's return value, and the
		// literal 0 is passed for @pm_sequence_value.
		final StringBuilder query = new StringBuilder("{? = CALL pm_nextval('");
		query.append(sequenceName);
		query.append("', 0)}");
		return query.toString();
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getResetSequenceValueQuery(java.lang.String)
	 */
	public String getResetSequenceValueQuery(String sequenceName) {
		// Resets to 1 whatever initial value the sequence was created with, so with increment 1
		// the next pm_nextval call returns 2.
		final StringBuilder query = new StringBuilder("UPDATE pm_sequences SET current_value=1 WHERE name='");
		query.append(sequenceName);
		query.append('\'');
		return query.toString();
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getSequenceExistsQuery(java.lang.String)
	 */
	public String getSequenceExistsQuery(String sequenceName) {
		// Yields one row when the sequence row exists and none otherwise.
		final StringBuilder query = new StringBuilder("SELECT 1 FROM pm_sequences WHERE name='");
		query.append(sequenceName);
		query.append('\'');
		return query.toString();
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getTableExistsQuery(java.lang.String)
	 */
	public String getTableExistsQuery(String tableName) {
		// upper on both sides makes the table name match case-insensitively.
		final StringBuilder query = new StringBuilder(
			"SELECT 1 FROM information_schema.tables WHERE upper(table_name)=upper('"
		).append(tableName).append("')");
		return query.toString();
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getTablesAndColumnsForUsernameChangeQuery()
	 */
	public String getTablesAndColumnsForUsernameChangeQuery() {
		return TABLE_AND_COLUMN_NAMES_FOR_USERNAME_CHANGE_QUERY;
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#getTimestampQueryPart(java.util.Date)
	 */
	@Override
	public String getTimestampQueryPart(Date date) {
		// Minute precision: seconds and milliseconds are dropped, the JVM's default time zone
		// applies, and the result is quoted as a string literal; a new formatter per call avoids
		// sharing a SimpleDateFormat between threads.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");
		return '\'' + dateFormat.format(date) + '\'';
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#isNextSequenceValueQueryAProcedureCall()
	 */
	public boolean isNextSequenceValueQueryAProcedureCall() {
		// True because getNextSequenceValueQuery returns a CALL escape rather than a SELECT.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.talrarex.database.dbspecific.NativeSql#isResetSequenceValueQueryAnUpdate()
	 */
	public boolean isResetSequenceValueQueryAnUpdate() {
		// True because getResetSequenceValueQuery returns an UPDATE.
		return true;
	}
	
	public String convertedToCharStatement(String variable)
	{
		// Character values longer than 255 are cut to 255 by the cast.
		return "cast("+variable+" as varchar(255))";
	}

	@Override
	public String[] createIndexes(String tableName, String... columnName) {
		// One CREATE INDEX per column, named i_<table>_<column>: table t with columns a and b
		// gives "CREATE INDEX i_t_a ON t(a)" and the same for b; no columns gives an empty array.
		String[] SQLs = new String[columnName.length];

		for (int i = 0; i < columnName.length; i++) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE INDEX ").append("i_").append(tableName)
			.append("_").append(columnName[i])
			.append(" ON ").append(tableName)
			.append("(").append(columnName[i]).append(")");
			SQLs[i] = sb.toString();
		}
		return SQLs;
	}

	@Override
	public String[] getColumnsToIndexForCreateIdxTable() {
		return new String[] {"id", "processid"};
	}
	
	public String getLimitQuery(String query, int limit){
		SQLServerDialect sql = new SQLServerDialect();
		// Hibernate's SQLServerDialect builds the limited query with offset 0, so only the first
		// limit rows are wanted.
		return sql.getLimitString(query, 0, limit);
	}
	
	public String getNolock()
	{
		// The hint is added only when Shark's NOLOCK property equals true ignoring case; a missing
		// property or any other value gives an empty string. The surrounding spaces let it sit
		// between a table name and the next clause.
		String nolock = Shark.getInstance().getProperties().getProperty("NOLOCK");
		if(nolock != null && nolock.equalsIgnoreCase("true"))
			return " WITH (NOLOCK) ";
		else
			return "";
	}
	
	public String getUserFullName()
	{
		// Uses SQL Server's + string operator to join the firstname and lastname columns with one
		// space.
		return " firstname + ' ' + lastname ";
	}

	@Override
	public long getVarcharLength() {
		// Matches the varchar(4000) used for untyped columns in getCreateIndicesTableQueries.
		return 4000L;
	}
	
	@Override
	public String getDatabaseName(String connectionUrl) {
		Pattern p = Pattern.compile("jdbc:sqlserver://((\\d|\\.|\\w|-|_)+)(:[0-9]+)?(;(\\w)+=(\\w|\\d|-| )+)*;databaseName=((\\w|\\d)+)+");
		Matcher m = p.matcher(connectionUrl);
		if(m.find()) {
			return m.group(7);
		}
		return null;
	}

	public String getRenameTableQuery(String currentName, String newName) {
		// Joined with no separator, so old and new give "EXEC sp_rename old , new".
		return StringUtils.join(new String[]{"EXEC sp_rename ", currentName, " , ", newName});
	}
	
}
