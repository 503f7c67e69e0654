package com.valdador.pwfl.workflow.archiver;

import com.valdador.pwfl.archive.WfFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * The content of an archived file that its class keeps compressed: a zip archive whose one entry
 * is the file.
 */
public final class ZipArchiverManager {

	private ZipArchiverManager() {
	}

	/** The file's own content: the archive's entry when the file is kept compressed, else the stream itself. */
	public static InputStream uncompress(InputStream content, WfFile file) throws IOException {
		if (!file.isCompressed()) {
			return content;
		}
		ZipInputStream zip = new ZipInputStream(content);
		if (zip.getNextEntry() == null) {
			throw new IOException("The compressed file " + file.getId() + " holds no entry");
		}
		return zip;
	}
}
