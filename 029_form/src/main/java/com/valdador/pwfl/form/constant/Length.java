/*
 * Maximum lengths for comments, variable values, file comments, document descriptions and data set
 * names and descriptions.
 */
package com.valdador.pwfl.form.constant;

public final class Length {

	public static final Integer MAX_COMMENT_LENGTH = 4000;	
	public static final Integer MAX_VARIABLE_VALUE_LENGTH = 4000;	
	public static final Integer FILE_COMMENT_MAX_LENGTH = 255;
	public static final Integer MAX_DOCUMENT_DESCRIPTION_LENGTH = 13;
	
	public static final Integer DATA_SET_NAME_MAX_LENGTH = 255;
	public static final Integer DATA_SET_DESCRIPTION_MAX_LENGTH = 1024;
	
	private Length() {		
	}
}
