package com.valdador.pwfl.archive;

/**
 * The external applications a document view may open a file in.
 */
public enum DocumentViewExternalSource {

	GOOGLE_DOCS, ONE_DRIVE

}
