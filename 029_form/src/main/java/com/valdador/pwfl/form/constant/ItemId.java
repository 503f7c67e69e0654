/*
 * Component item ids for the form UI: variable set record buttons, the documents view panel and
 * its tools, the indexes panel and the comments container.
 */
package com.valdador.pwfl.form.constant;

public final class ItemId {

	public static final String VARIABLE_SET_ADD_RECORD_BUTTON = "add",
			VARIABLE_SET_INSERT_RECORD_BUTTON = "insert",
			VARIABLE_SET_DELETE_RECORD_BUTTON = "delete",
			VARIABLE_SET_COPY_RECORD_BUTTON = "copy";
	
	/**
	 * The panel id comes first, then its tool ids in maximize and minimize, pin and unpin pairs.
	 */
	public static final String DOCUMENTS_VIEW_PANEL = "documentsViewPanel",
			DOCUMENTS_VIEW_PANEL_MAXIMIZE_TOOL = "maximizeDocumentsView",
			DOCUMENTS_VIEW_PANEL_MINIMIZE_TOOL = "minimizeDocumentsView",
			DOCUMENTS_VIEW_PANEL_PIN_TOOL = "pinDocumentsView",
			DOCUMENTS_VIEW_PANEL_UNPIN_TOOL = "unpinDocumentsView";
	
	public static final String INDEXES_PANEL = "indexesPanel";
	
	public static final String COMMENTS_CONTAINER = "commentsContainer";
	
	private ItemId() {
	}
}
