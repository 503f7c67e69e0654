package com.talrarex.database.files;

import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.FinderFactory;

/**
 * The stored files as the older screens read them.
 */
public class FilesManager {

	/** The file, or null. */
	public Files GetFile(Long fileId) {
		WfFile file = FinderFactory.getFileFinder().get(fileId);
		return file == null ? null
				: new Files(file.getId(), file.getPath(), file.getSystemFileName(), file.getSize(), file.getFileName());
	}
}
