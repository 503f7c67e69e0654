package com.talrarex.util;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of the rights of a document class: the user or group and what it may do (read, modify
 * or delete, add documents in the archive or processes, print, see all documents), or the
 * interface protector of the class.
 */
@Getter
@Setter
public class DocClassProtection {

	private String userId;
	private boolean group;
	private String rightLevel = "";
	private boolean addDocumentInArchive;
	private boolean addDocumentInProcess;
	private boolean printing;
	private boolean showAllDocuments;
	private String protector;
}
