package com.talrarex.util.documents;

import com.talrarex.database.files.Files;
import com.talrarex.database.files.FilesManager;
import com.talrarex.util.UploadFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * Files sent from the browser written to the archive's disk.
 */
public final class DocumentUpload {

	private DocumentUpload() {
	}

	/**
	 * Writes the content beside the stored file with this id, under a new name of its own, which
	 * the result gives; the original name is the caller's to keep.
	 */
	public static UploadFile saveOnDisc(InputStream content, String fileId, String originalName) throws IOException {
		Files stored = new FilesManager().GetFile(Long.valueOf(fileId));
		String name = UUID.randomUUID().toString();
		Path target = Paths.get(stored.getPath(), name);
		java.nio.file.Files.createDirectories(target.getParent());
		java.nio.file.Files.copy(content, target);
		return new UploadFile(name);
	}
}
