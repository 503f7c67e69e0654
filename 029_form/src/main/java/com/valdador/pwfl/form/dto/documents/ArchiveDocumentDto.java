/*
 * A map-backed document record: the file id, an encoded copy of that id, and index values all live
 * as entries of one HashMap, so serializing it yields a flat key/value object.
 */
package com.valdador.pwfl.form.dto.documents;

import java.util.HashMap;
import java.util.Map;

public class ArchiveDocumentDto extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getEncodedFileId() {
		Object value = get("encodedFileId");
		return value != null ? value.toString() : null;
	}

	public void setEncodedFileId(String encodedFileId) {
		put("encodedFileId", encodedFileId);
	}
	
	public Long getFileId() {
		Object value = get("fileId");
		// The value is stored as an Object and parsed back from its string form, so a non-numeric
		// entry throws NumberFormatException.
		return value != null ? Long.valueOf(value.toString()) : null;
	}

	public void setFileId(Long fileId) {
		put("fileId", fileId);
	}
	
	public void setIndexes(Map<String, Object> indexes) {
		// putAll replaces any existing entry with the same key.
		putAll(indexes);
	}
}
