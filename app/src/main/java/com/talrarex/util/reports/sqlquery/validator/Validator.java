package com.talrarex.util.reports.sqlquery.validator;

import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Lets through one reading query (SELECT or WITH) and nothing that changes the database, and names
 * a column's database type as a report's variable type (STRING, INTEGER, FLOAT, DATE).
 */
public class Validator {

	private static final Pattern CHANGING = Pattern.compile(
			"\\b(insert|update|delete|merge|drop|alter|create|truncate|grant|revoke|copy|call|execute|do|lock|vacuum|into)\\b");

	/** The query without its closing semicolon; one that is no single reading query is refused. */
	public String validate(String query) throws SQLException {
		String sql = query == null ? "" : query.trim();
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1).trim();
		}
		String lower = sql.toLowerCase(Locale.ROOT);
		if (!(lower.startsWith("select") || lower.startsWith("with")) || sql.contains(";") || CHANGING.matcher(lower).find()) {
			throw new SQLException("Not a single reading query: " + query);
		}
		return sql;
	}

	public String getType(String dbType) {
		String type = dbType.toLowerCase(Locale.ROOT);
		if ((type.contains("int") && !type.contains("interval") && !type.contains("point")) || type.contains("serial")) {
			return "INTEGER";
		}
		if (type.contains("numeric") || type.contains("decimal") || type.contains("float") || type.contains("double")
				|| type.contains("real") || type.contains("money")) {
			return "FLOAT";
		}
		if (type.contains("date") || type.contains("time")) {
			return "DATE";
		}
		return "STRING";
	}
}
