/*
 * Panel subclass adding no state; it only passes a fixed string to Panel's constructor.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.panel.Panel;

public class DocumentViewTabPanelItemContainer extends Panel {

    public DocumentViewTabPanelItemContainer() {
        super("documentviewtabpanelitemcontainer");
    }
    
}
