/*
 * Contract for building a DocumentViewPanel for one Document, given a height, a form id, a base
 * URL and a context path.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.DocumentViewPanel;
import com.valdador.pwfl.form.util.object.Document;

public interface DocumentViewPanelBuilder {

    DocumentViewPanel build(Document document, int height, String formId, String baseUrl, String contextPath);
}
