/*
 * Holds relative request paths for loading documents and for exporting comments to PDF and files
 * to ZIP.
 */
package com.valdador.pwfl.form.constant;

public final class Servlet {

	private Servlet() {
	}

	public static final String DOCUMENT_LOADER_SERVLET = "api/documents/get";
	public static final String EXPORT_COMMENTS_TO_PDF = "api/form/comments/exportToPdf";
	public static final String EXPORT_FILES_TO_ZIP = "api/form/documents/exportToZip";

}
