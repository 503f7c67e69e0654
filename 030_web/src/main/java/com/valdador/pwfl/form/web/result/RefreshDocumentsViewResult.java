/*
 * Adds a list of strings named documentViewPanels to SubmitResult, set and read through plain
 * accessors.
 */
package com.valdador.pwfl.form.web.result;

import java.util.List;

public class RefreshDocumentsViewResult extends SubmitResult {

    private List<String> documentViewPanels;

    public List<String> getDocumentViewPanels() {
        return documentViewPanels;
    }

    public void setDocumentViewPanels(List<String> documentViewPanels) {
        this.documentViewPanels = documentViewPanels;
    }
}
