/*
 * Carries five on/off switches, one each for the process documents, information, description,
 * history and process map tabs, each stored and returned unchanged by a getter and setter pair.
 */
package com.valdador.pwfl.form.template;

public class Tabs {

    /**
     * Each flag stays null until set; unboxing a null result into a boolean throws
     * NullPointerException, so a reader needing a boolean must test for null first.
     */
    private Boolean showProcessDocumentsTab;
    private Boolean showInformationsTab;
    private Boolean showDescriptionTab;
    private Boolean showHistoryTab;
    private Boolean showProcessMapTab;

    public Boolean getShowProcessDocumentsTab() {
        return showProcessDocumentsTab;
    }

    public void setShowProcessDocumentsTab(Boolean showProcessDocumentsTab) {
        this.showProcessDocumentsTab = showProcessDocumentsTab;
    }

    public Boolean getShowInformationsTab() {
        return showInformationsTab;
    }

    public void setShowInformationsTab(Boolean showInformationsTab) {
        this.showInformationsTab = showInformationsTab;
    }

    public Boolean getShowDescriptionTab() {
        return showDescriptionTab;
    }

    public void setShowDescriptionTab(Boolean showDescriptionTab) {
        this.showDescriptionTab = showDescriptionTab;
    }

    public Boolean getShowHistoryTab() {
        return showHistoryTab;
    }

    public void setShowHistoryTab(Boolean showHistoryTab) {
        this.showHistoryTab = showHistoryTab;
    }

    public Boolean getShowProcessMapTab() {
        return showProcessMapTab;
    }

    public void setShowProcessMapTab(Boolean showProcessMapTab) {
        this.showProcessMapTab = showProcessMapTab;
    }
}
