/*
 * Checked exception created from either a text message or a wrapped cause.
 */
package com.valdador.pwfl.form.exception;

public class UploadDocumentException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public UploadDocumentException(String message) { 
		super(message); 
	}
	
	public UploadDocumentException(Exception e) { 
		super(e); 
	}

}
