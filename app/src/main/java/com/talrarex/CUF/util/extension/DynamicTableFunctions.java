package com.talrarex.CUF.util.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A form's dynamic table is kept as one process variable a column, its cells joined by ";": these
 * turn such columns into rows (a map of column to cell each) and back.
 */
public final class DynamicTableFunctions {

	private static final String SEPARATOR = ";";

	private DynamicTableFunctions() {
	}

	/**
	 * The rows of the named columns; a column shorter than the longest gives empty cells.
	 */
	public static List<Map<String, String>> convertFromMapToListOfMaps(Map<String, Object> contextMap, String... columnIds) {
		Map<String, String[]> columns = new HashMap<String, String[]>();
		int rowCount = 0;
		for (String columnId : columnIds) {
			Object value = contextMap.get(columnId);
			String[] cells = value == null || value.toString().isEmpty() ? new String[0] : value.toString().split(SEPARATOR, -1);
			columns.put(columnId, cells);
			rowCount = Math.max(rowCount, cells.length);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < rowCount; i++) {
			Map<String, String> row = new HashMap<String, String>();
			for (String columnId : columnIds) {
				String[] cells = columns.get(columnId);
				row.put(columnId, i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The named columns of the rows, each its cells joined by ";" (a missing cell empty).
	 */
	public static Map<String, Object> convertFromListOfMapsToMap(List<? extends Map<String, ?>> rows, String... columnIds) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (String columnId : columnIds) {
			List<String> cells = new ArrayList<String>();
			for (Map<String, ?> row : rows) {
				Object cell = row.get(columnId);
				cells.add(cell == null ? "" : cell.toString());
			}
			result.put(columnId, String.join(SEPARATOR, cells));
		}
		return result;
	}

	/**
	 * The named columns without the rows whose cells equal all the condition's values (by column);
	 * columns with no row left are empty.
	 */
	public static Map<String, Object> deleteRecordsAllConditions(Map<String, Object> contextMap, String[] columnIds,
			Map<String, String> conditions) {
		List<Map<String, String>> rows = convertFromMapToListOfMaps(contextMap, columnIds);
		rows.removeIf(row -> conditions.entrySet().stream().allMatch(condition -> condition.getValue().equals(row.get(condition.getKey()))));
		return convertFromListOfMapsToMap(rows, columnIds);
	}
}
