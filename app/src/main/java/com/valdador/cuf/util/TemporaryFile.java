package com.valdador.cuf.util;

import java.io.File;
import java.io.IOException;

/**
 * A new empty file in the temporary folder; the caller deletes it when done.
 */
public final class TemporaryFile {

	private TemporaryFile() {
	}

	public static File create() throws IOException {
		return create("cuf", ".tmp");
	}

	/**
	 * A file whose name starts with the given name (characters a file name can't hold replaced)
	 * and ends with the suffix.
	 */
	public static File create(String name, String suffix) throws IOException {
		String prefix = name.replaceAll("[\\\\/:*?\"<>|]", "_");
		return File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix);
	}
}
