/*
 * Identifiers for the documents, info, description, history and process map tabs of the form
 * panel.
 */
package com.valdador.pwfl.form.constant;

public final class FormPanelTab {

	public static final String documentsTab = "showDocumentsPanel";
	public static final String infoTab = "showInfoPanel";
	public static final String descriptionTab = "showDescriptionPanel";
	public static final String historyTab = "showHistoryPanel";
	public static final String processMapTab = "showMapPanel";

	private FormPanelTab() {
	}
}
