package com.valdador.pwfl.workflow.support;

import java.io.InputStream;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file being opened, downloaded or viewed, as the file hooks see and may change it. A null
 * sandbox leaves the decision to the content type.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class OpenedFileContext {

	private InputStream inputStream;
	private String fileName;
	private String extension;
	private String mimeType;
	private Boolean sandbox;
}
