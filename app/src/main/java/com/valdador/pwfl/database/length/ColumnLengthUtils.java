package com.valdador.pwfl.database.length;

import java.nio.charset.StandardCharsets;

/**
 * The longest value a variable column takes. Columns hold a number of bytes, so a value of
 * characters that take several bytes in UTF-8 fits in fewer characters.
 */
public final class ColumnLengthUtils {

	private ColumnLengthUtils() {
	}

	/**
	 * The length of a column of the base tables; no column here sets its own, so it is the default.
	 */
	public static int getColumnLengthFromBaseProperties(String tableSuffix, String columnName, Integer defaultLength) {
		return defaultLength;
	}

	/**
	 * How many characters of this value fit in a column of defaultLength bytes.
	 */
	public static int getValueMaxLength(String variableId, String processDefId, String value, Integer defaultLength) {
		if (value == null || value.getBytes(StandardCharsets.UTF_8).length <= defaultLength) {
			return defaultLength;
		}
		int bytes = 0;
		int chars = 0;
		for (int i = 0; i < value.length(); i = value.offsetByCodePoints(i, 1)) {
			int size = new String(Character.toChars(value.codePointAt(i))).getBytes(StandardCharsets.UTF_8).length;
			if (bytes + size > defaultLength) {
				break;
			}
			bytes += size;
			chars += Character.charCount(value.codePointAt(i));
		}
		return chars;
	}

}
