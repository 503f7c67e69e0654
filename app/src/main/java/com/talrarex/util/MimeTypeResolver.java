package com.talrarex.util;

import java.net.URLConnection;

/**
 * The MIME type of a file from its name; application/octet-stream when the name tells nothing.
 */
public final class MimeTypeResolver {

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private MimeTypeResolver() {
	}

	public static String resolve(String fileName) {
		String mimeType = fileName != null ? URLConnection.guessContentTypeFromName(fileName.toLowerCase()) : null;
		return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
	}

	/** The MIME type of a file from its name (an image's too, by its extension). */
	public static String resolveImageMimeType(String fileName) {
		return resolve(fileName);
	}
}
