/*
 * Declares the database-specific SQL that callers build statements from, each method returning
 * ready text to run or to splice into a larger query. The two boolean methods tell callers how to
 * execute the sequence statements, and getVarcharLength and getColumnsToIndexForCreateIdxTable
 * supply values for building index tables.
 */
package com.talrarex.database.dbspecific;

import java.util.Date;

import org.enhydra.shark.xpdl.elements.BasicType;

/**
 * SQL fragments and statements that differ between databases. The implementation for the
 * database in use is named after its {@code DatabaseVendor} (see {@link NativeDatabase}).
 */
public interface NativeSql {

	/**
	 * Returns an expression over value whose comparisons ignore case, not a whole condition.
	 */
	String getCaseInsensitiveComparisonQueryPart(String value);

	String getColumnExistsQuery(String tableName, String columnName);

	String[] getCreateDocumentsClassTableQueries(String documentsClassId);

	/**
	 * Names and types pair up by position, so both arrays must be the same length.
	 */
	String[] getCreateIndicesTableQueries(String tableName, String[] columnNames, BasicType[] columnTypes)
			throws IllegalArgumentException;

	String getCreateSequenceQuery(String sequenceName, int initialValue, int incrementValue);

	String getCurrentSequenceValueQuery(String sequenceName);

	String getCurrentTimestampInMillisecondsQueryPart();

	String getDropSequenceQuery(String sequenceName);

	String getNextSequenceValueQuery(String sequenceName);

	String getResetSequenceValueQuery(String sequenceName);

	String getSequenceExistsQuery(String sequenceName);

	String getTableExistsQuery(String tableName);

	String getTablesAndColumnsForUsernameChangeQuery();

	String getTimestampQueryPart(Date date);

	/**
	 * Tells the caller whether the next-value statement must run as a procedure call instead of a
	 * query.
	 */
	boolean isNextSequenceValueQueryAProcedureCall();

	/**
	 * Tells the caller whether the reset statement runs as an update instead of a query.
	 */
	boolean isResetSequenceValueQueryAnUpdate();

	String convertedToCharStatement(String variable);

	String[] createIndexes(String tableName, String... columnName);

	String[] getColumnsToIndexForCreateIdxTable();

	String getLimitQuery(String query, int limit);

	String getNolock();

	String getUserFullName();

	long getVarcharLength();

	String getDatabaseName(String connectionUrl);

	String getRenameTableQuery(String currentName, String newName);

	/** The literal the database stores a boolean as. */
	String getBooleanValue(boolean value);
}
