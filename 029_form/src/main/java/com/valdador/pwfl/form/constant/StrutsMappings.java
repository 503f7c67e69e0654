/*
 * Holds Struts action paths used for navigation.
 */
package com.valdador.pwfl.form.constant;

/**
 * Paths to Struts mappings
 */
public final class StrutsMappings {

	private StrutsMappings() {
	}

	public static final String SHOW_MAP = "ShowMap.do";

	public static final String SEARCH_DOCUMENTS_IN_ARCHIVE = "SearchDocClasses.do";

	/**
	 * Already carries a query string, so further parameters must be added with '&' rather than
	 * '?'.
	 */
	public static final String DEFAULT_VIEW = "ShowUserDefaultView.do?main=1";
	public static final String PROCESS_ACTIVITY = "ProcesActivity.do";
}
