/*
 * Parses an index type name case-insensitively, so "date" gives DATE; null or unknown names give
 * UNSUPPORTED.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum DocumentClassIndexType {
	INTEGER,
	FLOAT,
	STRING,
	DATE,
	LIST,
	UNSUPPORTED;
	
	public static DocumentClassIndexType getIndexType(String indexType) {
		try {
			return DocumentClassIndexType.valueOf(indexType.toUpperCase());
		} catch (Exception e) {
			return DocumentClassIndexType.UNSUPPORTED;
		}
	}
}
