/*
 * One email attachment: a file, an optional display name and a temp flag. Lombok generates
 * accessors, a builder and no-arg and all-args constructors.
 */
package com.valdador.pwfl.administration.email;

import com.valdador.pwfl.archive.WfDocument;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EmailAttachment {
	private File file;
	private String filename;
	private boolean temp;

	public EmailAttachment(File file) {
		this.file = file;
	}

	public EmailAttachment(File file, String filename) {
		this.file = file;
		this.filename = filename;
	}

	/**
	 * Both the path and the name come from the document's file; temp stays false.
	 */
	public EmailAttachment(WfDocument wfDocument) {
		this.file = new File(
				wfDocument.getFile().getFullPath());
		this.filename = wfDocument.getFile().getFileName();
	}

	/**
	 * The temp flag is left out of this text.
	 */
	@Override
	public String toString() {
		return "EmailAttachment{" +
				"file=" + file +
				", filename='" + filename + '\'' +
				'}';
	}
}
