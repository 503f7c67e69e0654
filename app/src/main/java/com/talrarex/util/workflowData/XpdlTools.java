package com.talrarex.util.workflowData;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.hibernate.Session;

/**
 * Helpers for XPDL data.
 */
public final class XpdlTools {

	/**
	 * The web application's directory, set at startup.
	 */
	public static String basePath;

	private XpdlTools() {
	}

	/**
	 * An extended attribute value of "key=value" lines as a map, in line order; a line without
	 * "=" maps to an empty value.
	 */
	public static Map<String, String> parseExtendedAttributeValueToMap(String value) {
		Map<String, String> map = new LinkedHashMap<>();
		if (value == null) {
			return map;
		}
		for (String line : value.split("\\r?\\n")) {
			if (line.isBlank()) {
				continue;
			}
			int eq = line.indexOf('=');
			map.put((eq < 0 ? line : line.substring(0, eq)).trim(), eq < 0 ? "" : line.substring(eq + 1).trim());
		}
		return map;
	}


	/**
	 * The values of the extended attributes with the given names, by name; a name the collection
	 * lacks is not in the map.
	 */
	public static Map<String, String> parseExtendedAttributesToMap(String[] names, ExtendedAttributes extendedAttributes) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String name : names) {
			ExtendedAttribute attribute = extendedAttributes.getFirstExtendedAttributeForName(name);
			if (attribute != null) {
				map.put(name, attribute.getVValue());
			}
		}
		return map;
	}

	/** The index table of a process definition: one row a process, a column for each variable. */
	public static String getTableName(String processDefinitionId) {
		return "pm_idx_" + processDefinitionId.toLowerCase().replaceAll("[^a-z0-9_]", "_");
	}

	public static boolean checkTableExists(String tableName, Session session) {
		return ((Number) session.createNativeQuery("SELECT count(*) FROM information_schema.tables WHERE table_name = :name")
				.setParameter("name", tableName).getSingleResult()).intValue() > 0;
	}

	public static boolean isTableEmpty(String tableName, Session session) {
		return session.createNativeQuery("SELECT 1 FROM " + tableName).setMaxResults(1).list().isEmpty();
	}

	public static boolean checkColumnExists(String tableName, String columnName, Session session) {
		return ((Number) session.createNativeQuery("SELECT count(*) FROM information_schema.columns WHERE table_name = :table AND column_name = :column")
				.setParameter("table", tableName).setParameter("column", columnName.toLowerCase()).getSingleResult()).intValue() > 0;
	}

	/** The Java class the database's driver gives for the values of an existing column. */
	public static String getColumnClassName(String tableName, String columnName, Session session) {
		return session.doReturningWork(connection -> {
			try (var statement = connection.createStatement();
					var result = statement.executeQuery("SELECT " + columnName + " FROM " + tableName + " WHERE 1 = 0")) {
				return result.getMetaData().getColumnClassName(1);
			}
		});
	}

	/**
	 * Whether a column whose values are of the first class can keep a variable of the second: the
	 * same class, numbers for a number, dates and times for a date.
	 */
	public static boolean isPmidxClassCompatibleWithClass(String columnClassName, String variableClassName) {
		if (columnClassName.equals(variableClassName)) {
			return true;
		}
		try {
			Class<?> column = Class.forName(columnClassName);
			Class<?> variable = Class.forName(variableClassName);
			return Number.class.isAssignableFrom(column) && Number.class.isAssignableFrom(variable)
					|| Date.class.isAssignableFrom(column) && Date.class.isAssignableFrom(variable);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
