/*
 * Contract for creating a titled base form panel for document tabs.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.panel.FormPanel;

public interface FromTabBuilder {

    FormPanel build(String title);
}
