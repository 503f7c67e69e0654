/*
 * String keys that name the fields of a document record.
 */
package com.valdador.pwfl.form.constant;

public final class DocumentDataIndex {

	public static final String NAME = "name",
			DESCRIPTION = "description",
			DOCUMENT_CLASS_NAME = "documentClassName",
			DATE = "date",
			SIZE = "size",
			OWNER = "owner",
			INFO = "info",
			ACTIONS = "actions";
	
	/**
	 * A second group of keys for file and document class ids and the show-document flag.
	 */
	public static final String FILE_ID = "fileId",
			ENCODED_FILE_ID = "encodedFileId",
			DOCUMENT_CLASS_ID = "documentClassId",
			SHOW_DOCUMENT = "showDocument";
	
	private DocumentDataIndex() {
	}

}
