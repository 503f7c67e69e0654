package com.valdador.pwfl.web.controller.api.scheduledtasks;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A file parameter's value as received: the id and name of the kept file, and the content when a
 * new one was uploaded.
 */
@Getter
@AllArgsConstructor
public class FileInfo {

	private final Long fileId;

	private final String fileName;

	private final byte[] content;

	private final boolean uploaded;
}
