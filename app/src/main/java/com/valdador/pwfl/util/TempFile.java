package com.valdador.pwfl.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A new empty file in the system's temporary directory, made when the object is.
 */
public class TempFile extends File {

	private static final long serialVersionUID = 1L;

	public TempFile() {
		super(create());
	}

	private static String create() {
		try {
			return File.createTempFile("pwfl", ".tmp").getPath();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
