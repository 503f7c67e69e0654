package com.valdador.pwfl.form.web.form;

import lombok.Getter;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

/**
 * A new version of a document checked out from a form: the file and the document it replaces.
 */
@Getter
@Setter
public class CheckInDocumentForm {
	private String activityId;
	private String comment;
	private String description;
	private MultipartFile file;
	private Long parentFileId;
	private String processId;
}
