package com.talrarex.database.files;

import com.talrarex.util.DocumentData;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A document found by an archive search, with the file id of the version found and the values of
 * its indexes, its file's date, original name and owner, its version and, in a content search, its
 * score and best fragments.
 */
@Getter
@Setter
public class ExtendedDocumentData extends DocumentData {

	private Date date;
	private String owner;
	private String org_name;
	private String state;
	private String attached_status;
	private FileVersions fileVersions = new FileVersions();
	private float indexScore;
	private String bestFragments;

	public ExtendedDocumentData(long documentId, long fileId, long documentClassId, String expirationDate, int expired) {
		super(documentId, fileId, expirationDate, "", expired);
		setLDocClassId(documentClassId);
	}

	/** The version of the found file (a row of pm_file_versions). */
	@Getter
	@Setter
	public static class FileVersions {
		private Integer version;
		private Date checkout_date;
		private String checkout_user;
		private String comment;
	}
}
