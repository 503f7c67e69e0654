/*
 * Holds string keys as constants: an index prefix and two file id names, in a class that cannot be
 * instantiated.
 */
package com.valdador.pwfl.form.constant;

public final class ArchiveDocumentDataIndex {

	public static final String INDEX_PREFIX = "idx000";
	
	public static final String FILE_ID = "fileId";
	
	public static final String ENCODED_FILE_ID = "encodedFileId";
	
	private ArchiveDocumentDataIndex() {}
	
}
