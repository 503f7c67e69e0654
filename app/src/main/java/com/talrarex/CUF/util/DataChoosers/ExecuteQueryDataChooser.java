/*
 * Serves a data chooser's pages and row counts from a table or view of the program's own database.
 * Each call opens a connection and builds a Query, which reads the relation's columns from an
 * empty select and turns the criteria into a WHERE clause with ? placeholders. The call then runs
 * either a paged SELECT * or a COUNT(*) through Query.prepare, which binds the collected values in
 * order. The page and the count use the same WHERE text, so they agree on which rows match. SQL
 * errors are logged and give an empty page or a count of 0.
 */
package com.talrarex.CUF.util.DataChoosers;

import com.talrarex.CUF.util.extension.InternalDataBase;
import com.talrarex.util.form.datachooser.DataChooser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * A data chooser over a table or view of the program's database, the one the custom key
 * NameForQuery names: each criterion that names one of its columns keeps the rows whose column
 * holds the value (case aside), the search text (S_QUERY_CRITERIA_KEY) the rows where any column
 * holds it; the rows come sorted by the sort field when it is a column, a page from start and limit
 * (none when limit is 0), each column's value as text.
 */
public class ExecuteQueryDataChooser implements DataChooser {

	public static final String NAME_FOR_QUERY = "NameForQuery";

	private static final Logger log = Logger.getLogger(ExecuteQueryDataChooser.class);

	@Override
	public List<Map<String, String>> getDataChooserResult(int start, int limit, String sortField, String sortDir,
			Map<String, String> criteria, Map<String, String> customKeys) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (Connection connection = InternalDataBase.connect()) {
			// A blank NameForQuery makes Query throw, which ends in the catch below with an empty
			// list.
			Query query = new Query(connection, customKeys.get(NAME_FOR_QUERY), criteria);
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(query.relation).append(query.where);
			// Only a sort field that is one of the relation's column names goes into the SQL,
			// quoted; any other, null included, leaves the rows unsorted.
			if (query.columns.contains(sortField)) {
				// Any sortDir other than DESC in any case, null included, sorts ascending.
				sql.append(" ORDER BY ").append(quote(sortField)).append("DESC".equalsIgnoreCase(sortDir) ? " DESC" : " ASC");
			}
			// A limit of 0 or less returns all rows; a negative start counts as 0, so start -5
			// with limit 20 gives LIMIT 20 OFFSET 0.
			if (limit > 0) {
				sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(Math.max(start, 0));
			}
			// ORDER BY and LIMIT add no placeholders, so the values bound by prepare still line up
			// with the ? marks of the WHERE clause.
			try (PreparedStatement statement = query.prepare(sql.toString()); ResultSet result = statement.executeQuery()) {
				ResultSetMetaData metaData = result.getMetaData();
				while (result.next()) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					// Keys are column labels in select order; a SQL NULL becomes a null value in
					// the map.
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						row.put(metaData.getColumnLabel(i), result.getString(i));
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			// Rows read before a failure stay in the returned list.
			log.error("Data chooser query " + customKeys.get(NAME_FOR_QUERY) + " failed: " + e.getMessage(), e);
		}
		return rows;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> criteria, Map<String, String> customKeys) {
		try (Connection connection = InternalDataBase.connect()) {
			Query query = new Query(connection, customKeys.get(NAME_FOR_QUERY), criteria);
			try (PreparedStatement statement = query.prepare("SELECT COUNT(*) FROM " + query.relation + query.where);
					ResultSet result = statement.executeQuery()) {
				// The fallback of 0 covers a result with no row.
				return result.next() ? result.getInt(1) : 0;
			}
		} catch (SQLException e) {
			log.error("Data chooser query " + customKeys.get(NAME_FOR_QUERY) + " failed: " + e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * Doubles any double quote inside the name before wrapping it, so a"b becomes "a""b".
	 */
	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/** The relation's columns and the conditions the criteria make, with their values. */
	private static final class Query {

		private final Connection connection;
		private final String relation;
		/**
		 * Column names as the database reports them; only these are accepted as sort fields or
		 * criterion keys.
		 */
		private final List<String> columns = new ArrayList<String>();
		/**
		 * Criterion values for the ? placeholders, in the order the placeholders appear in where.
		 */
		private final List<String> values = new ArrayList<String>();
		/**
		 * Empty when no criterion applies, else it starts with a space so it can follow the
		 * relation directly.
		 */
		private final String where;

		Query(Connection connection, String name, Map<String, String> criteria) throws SQLException {
			if (StringUtils.isBlank(name)) {
				throw new SQLException("No NameForQuery given");
			}
			this.connection = connection;
			relation = quote(name);
			// WHERE 1 = 0 returns no rows but still gives the column metadata; a relation that
			// does not exist throws here.
			try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + relation + " WHERE 1 = 0");
					ResultSet result = statement.executeQuery()) {
				ResultSetMetaData metaData = result.getMetaData();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					columns.add(metaData.getColumnName(i));
				}
			}
			List<String> conditions = new ArrayList<String>();
			for (Map.Entry<String, String> criterion : criteria.entrySet()) {
				// Criteria with a null or empty value add no condition.
				if (StringUtils.isEmpty(criterion.getValue())) {
					continue;
				}
				// The search text adds one ILIKE per column, joined by OR, and one copy of the
				// value per column: with 3 columns and text ab, 3 values %ab% are added.
				if (S_QUERY_CRITERIA_KEY.equals(criterion.getKey())) {
					List<String> any = new ArrayList<String>();
					for (String column : columns) {
						// The cast lets numbers and dates be matched as text.
						any.add("CAST(" + quote(column) + " AS TEXT) ILIKE ?");
						values.add("%" + criterion.getValue() + "%");
					}
					conditions.add("(" + String.join(" OR ", any) + ")");
				} else if (columns.contains(criterion.getKey())) {
					conditions.add("CAST(" + quote(criterion.getKey()) + " AS TEXT) ILIKE ?");
					values.add("%" + criterion.getValue() + "%");
				}
			}
			where = conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
		}

		PreparedStatement prepare(String sql) throws SQLException {
			PreparedStatement statement = connection.prepareStatement(sql);
			// JDBC parameter indexes start at 1.
			for (int i = 0; i < values.size(); i++) {
				statement.setString(i + 1, values.get(i));
			}
			return statement;
		}
	}
}
