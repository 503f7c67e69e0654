package com.talrarex.util;

import java.nio.charset.StandardCharsets;

import org.springframework.http.ContentDisposition;

/**
 * Values of HTTP headers the program sends.
 */
public final class HttpHeaders {

	private HttpHeaders() {
	}

	/**
	 * The Content-Disposition of a file sent to the browser: shown in it (inline) or saved as an
	 * attachment, under its name (encoded as RFC 6266 asks for names beyond ASCII).
	 */
	public static String getContentDisposition(String fileName, boolean inline) {
		return ContentDisposition.builder(inline ? "inline" : "attachment").filename(fileName, StandardCharsets.UTF_8).build()
				.toString();
	}

}
