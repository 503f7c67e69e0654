package com.valdador.pwfl.archive.document;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

/** A new version of a found document sent from the search's results: the file, its description and the version's comment. */
@Data
public class DocumentSearchCheckInFileForm {

	private MultipartFile file;
	private String description;
	private String comment;
}
