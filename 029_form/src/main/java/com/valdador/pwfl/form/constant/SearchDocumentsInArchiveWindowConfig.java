/*
 * Holds the size limits of the archive document search window, the names of the request parameters
 * it sends, and the fixed value sent for the source parameter.
 */
package com.valdador.pwfl.form.constant;

/**
 * Used for configurating SearchDocumentsInArchiveWindow
 */
public final class SearchDocumentsInArchiveWindowConfig {

	private SearchDocumentsInArchiveWindowConfig() {
	}

	public static final Integer WIDTH = 800;
	public static final Integer HEIGHT = 400;
	public static final Integer MIN_WIDTH = 500;
	/**
	 * MIN_HEIGHT equals HEIGHT, so the window starts at its smallest allowed height.
	 */
	public static final Integer MIN_HEIGHT = 400;

	public static final String PROCESS_ID_PARAM_NAME = "processId";
	public static final String ACTIVITY_ID_PARAM_NAME = "activityId";
	public static final String DOCUMENT_CLASS_ID_PARAM_NAME = "docclassId";
	public static final String VALUES_PARAM_NAME = "values";
	public static final String SOURCE_PARAM_NAME = "source";
	public static final String SOURCE_PARAM_VALUE = "task";
}
