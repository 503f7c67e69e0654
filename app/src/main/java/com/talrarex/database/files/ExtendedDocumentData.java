package com.talrarex.database.files;

import com.talrarex.util.DocumentData;

/**
 * A document found by an archive search, with the file id of the version found and the values of
 * its indexes.
 */
public class ExtendedDocumentData extends DocumentData {

	public ExtendedDocumentData(long documentId, long fileId, long documentClassId, String expirationDate, int expired) {
		super(documentId, fileId, expirationDate, "", expired);
		setLDocClassId(documentClassId);
	}

}
