package com.talrarex.database.files;

import lombok.Getter;
import lombok.Setter;

/**
 * One version of an archive file: its file, version number, state, comment and who uploaded it when.
 */
@Getter
@Setter
public class DocumentVersionInfo {

	private Long fileId;
	private String version;
	private String state;
	private String comment;
	private String descr;
	private String orgDocName;
	private String uploadDate;
	private String uploader;
}
