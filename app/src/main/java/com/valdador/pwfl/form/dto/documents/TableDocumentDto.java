package com.valdador.pwfl.form.dto.documents;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of the documents table of an activity.
 */
@Getter
@Setter
public class TableDocumentDto {

	private String date;
	private String description;
	private Long documentClassId;
	private String documentClassName;
	private Long documentId;
	private String encodedFileId;
	private Long fileId;
	private String name;
	private String owner;
	private String size;
	private Integer versionNo;

}
