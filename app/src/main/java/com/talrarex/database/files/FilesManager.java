package com.talrarex.database.files;

import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.FinderFactory;

import java.io.File;

/**
 * The stored files as the older screens read them: a file's path ends with the separator, so that
 * the path and the name make the file's place on disk.
 */
public class FilesManager {

	/** The file, or null. */
	public Files GetFile(Long fileId) {
		WfFile file = FinderFactory.getFileFinder().get(fileId);
		return file == null ? null
				: new Files(file.getId(), file.getPath() + File.separator, file.getSystemFileName(), file.getSize(), file.getFileName());
	}

	/** Keeps the file's name on disk, its size and the name it was sent under. */
	public void changeFile(Files files) {
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			WfFile file = session.get(WfFile.class, files.getId());
			file.setSystemFileName(files.getName());
			file.setSize(files.getSize());
			file.setFileName(files.getOrg_name());
		});
	}
}
