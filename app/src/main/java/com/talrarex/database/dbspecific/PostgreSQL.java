/*
 * Builds PostgreSQL statements as plain strings by concatenating the given names and values. The
 * catalog lookups for tables, columns and sequences read information_schema within
 * current_schema() and compare lower-cased names on both sides, so they find a name whatever its
 * case. A document class table gets its fileid index through createIndexes, and index tables size
 * text columns by getVarcharLength. Both sequence statements are plain SELECTs, which is why the
 * two boolean methods return false.
 */
package com.talrarex.database.dbspecific;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.enhydra.shark.xpdl.elements.BasicType;

/**
 * PostgreSQL variant of the native SQL fragments; sequences are PostgreSQL sequences.
 */
public class PostgreSQL extends AbstractNativeSql implements NativeSql {

	/**
	 * Seconds since the epoch times 1000, cast to bigint; for example, 1.5 seconds gives 1500.
	 */
	private static final String CURRENT_TIMESTAMP_IN_MILLISECONDS_QUERY_PART =
		"cast(extract(epoch from now()) * 1000 as bigint)";

	/**
	 * Finds text columns that are unbounded or at least 100 characters long in base tables of the
	 * current schema, where the column name contains one of the listed words or the table name
	 * contains pm_idx; all names are matched lower-cased.
	 */
	private static final String TABLE_AND_COLUMN_NAMES_FOR_USERNAME_CHANGE_QUERY =
		"SELECT c.table_name AS table_name, c.column_name AS column_name " +
		"FROM information_schema.columns c " +
		"JOIN information_schema.tables t ON (c.table_name = t.table_name AND c.table_schema = t.table_schema) " +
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
		"AND c.data_type IN ('character', 'character varying', 'text') " +
		"AND (c.character_maximum_length IS NULL OR c.character_maximum_length >= 100) " +
		"AND t.table_type = 'BASE TABLE' " +
		"AND t.table_schema = current_schema()";

	@Override
	public String getCaseInsensitiveComparisonQueryPart(String value) {
		return "lower(" + value + ")";
	}

	@Override
	public String getColumnExistsQuery(String tableName, String columnName) {
		return "SELECT 1 FROM information_schema.columns WHERE lower(table_name)=lower('" + tableName
				+ "') AND lower(column_name)=lower('" + columnName + "') AND table_schema = current_schema()";
	}

	@Override
	public String[] getCreateDocumentsClassTableQueries(String documentsClassId) {
		List<String> results = new ArrayList<String>();
		// The table is pm_idx000 followed by the class id, so class 42 gives pm_idx00042; serial
		// fills id and fileid is unique.
		results.add("CREATE TABLE pm_idx000" + documentsClassId
				+ " (id serial PRIMARY KEY, fileid int UNIQUE, expiretion_date timestamp, expired int DEFAULT 0)");
		// Adds the single statement CREATE INDEX i_pm_idx00042_fileid, so two statements are
		// returned in all.
		for (String index : createIndexes("pm_idx000" + documentsClassId, "fileid")) {
			results.add(index);
		}
		return results.toArray(new String[0]);
	}

	@Override
	public String[] getCreateIndicesTableQueries(String tableName, String[] columnNames, BasicType[] columnTypes)
			throws IllegalArgumentException {
		// Columns and types pair up by position, so unequal lengths are rejected before any SQL is
		// built.
		if (columnNames.length != columnTypes.length) {
			throw new IllegalArgumentException("Rozmiar tablicy z nazwami kolumn jest inny niż rozmiar tablicy z typami.");
		}
		StringBuilder query = new StringBuilder("CREATE TABLE ").append(tableName)
				.append(" ( id serial PRIMARY KEY, processId varchar(1024)");
		for (int i = 0; i < columnNames.length; i++) {
			query.append(", ").append(columnNames[i]);
			// INTEGER maps to int and FLOAT to float8, and any other type becomes
			// varchar(getVarcharLength()); for example, a STRING column x gives x varchar(4000).
			if (columnTypes[i].getType().equals("INTEGER")) {
				query.append(" int");
			} else if (columnTypes[i].getType().equals("FLOAT")) {
				query.append(" float8");
			} else {
				query.append(" varchar(").append(getVarcharLength()).append(')');
			}
		}
		return new String[] {query.append(")").toString()};
	}

	@Override
	public String getCreateSequenceQuery(String sequenceName, int initialValue, int incrementValue) {
		return "CREATE SEQUENCE " + sequenceName + " START WITH " + initialValue + " INCREMENT BY " + incrementValue;
	}

	/** The value the sequence last gave, without moving it, under the column name currval. */
	@Override
	public String getCurrentSequenceValueQuery(String sequenceName) {
		return "SELECT last_value AS currval FROM " + sequenceName;
	}

	@Override
	public String getCurrentTimestampInMillisecondsQueryPart() {
		return CURRENT_TIMESTAMP_IN_MILLISECONDS_QUERY_PART;
	}

	/** A sequence not there is no error: nothing is dropped. */
	@Override
	public String getDropSequenceQuery(String sequenceName) {
		return "DROP SEQUENCE IF EXISTS " + sequenceName;
	}

	@Override
	public String getNextSequenceValueQuery(String sequenceName) {
		// A single SELECT advances the sequence and returns the new value in one row.
		return "SELECT nextval('" + sequenceName + "')";
	}

	/** Back to 1, so that the next value is 1 plus the increment. */
	@Override
	public String getResetSequenceValueQuery(String sequenceName) {
		return "SELECT setval('" + sequenceName + "', 1)";
	}

	@Override
	public String getSequenceExistsQuery(String sequenceName) {
		return "SELECT 1 FROM information_schema.sequences WHERE lower(sequence_name)=lower('" + sequenceName
				+ "') AND sequence_schema = current_schema()";
	}

	@Override
	public String getTableExistsQuery(String tableName) {
		return "SELECT 1 FROM information_schema.tables WHERE lower(table_name)=lower('" + tableName
				+ "') AND table_schema = current_schema()";
	}

	@Override
	public String getTablesAndColumnsForUsernameChangeQuery() {
		return TABLE_AND_COLUMN_NAMES_FOR_USERNAME_CHANGE_QUERY;
	}

	@Override
	public String getTimestampQueryPart(Date date) {
		// Minute precision in the JVM's default time zone: a time of 09:05:30 is written as 09:05,
		// dropping the seconds.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
		return "timestamp '" + dateFormat.format(date) + '\'';
	}

	@Override
	public boolean isNextSequenceValueQueryAProcedureCall() {
		return false;
	}

	@Override
	public boolean isResetSequenceValueQueryAnUpdate() {
		return false;
	}

	@Override
	public String convertedToCharStatement(String variable) {
		return "cast(" + variable + " as varchar(255))";
	}

	@Override
	public String[] createIndexes(String tableName, String... columnName) {
		String[] sqls = new String[columnName.length];
		for (int i = 0; i < columnName.length; i++) {
			// Names each index i_, the table, an underscore and the column; for example, table t
			// with columns a and b gives i_t_a and i_t_b. No columns gives an empty array.
			sqls[i] = "CREATE INDEX i_" + tableName + "_" + columnName[i] + " ON " + tableName + "(" + columnName[i] + ")";
		}
		return sqls;
	}

	@Override
	public String[] getColumnsToIndexForCreateIdxTable() {
		// The id and processid columns that every table from getCreateIndicesTableQueries has.
		return new String[] {"id", "processid"};
	}

	@Override
	public String getLimitQuery(String query, int limit) {
		// Appends the clause at the very end, so it applies to the whole query; a limit of 10 adds
		// LIMIT 10.
		return query + " LIMIT " + limit;
	}

	/** PostgreSQL reads without taking locks, so there is no hint to add. */
	@Override
	public String getNolock() {
		return "";
	}

	@Override
	public String getUserFullName() {
		// First and last name joined by one space; the outer spaces let it sit between other SQL
		// words. In PostgreSQL, || with a null operand yields null.
		return " firstname || ' ' || lastname ";
	}

	@Override
	public long getVarcharLength() {
		// The varchar size given to index columns that are neither INTEGER nor FLOAT.
		return 4000L;
	}

	/** jdbc:postgresql://host:port/name?options gives name. */
	@Override
	public String getDatabaseName(String connectionUrl) {
		Matcher m = Pattern.compile("jdbc:postgresql://[^/]*/([^?;/]+)").matcher(connectionUrl);
		return m.find() ? m.group(1) : null;
	}

	@Override
	public String getRenameTableQuery(String currentName, String newName) {
		return "ALTER TABLE " + currentName + " RENAME TO " + newName;
	}
}
