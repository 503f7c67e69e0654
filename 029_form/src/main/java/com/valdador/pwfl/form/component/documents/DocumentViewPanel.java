/*
 * Panel subclass, built with a fixed type string, that carries a document link, two link-provider
 * URLs and a file id, all with Lombok accessors.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.panel.Panel;

import lombok.Getter;
import lombok.Setter;

public class DocumentViewPanel extends Panel {

    @Getter @Setter
    private String documentLink;
    
    @Getter @Setter
    private String oneDriveDocumentLinkProviderUrl;
    @Getter @Setter
    private String googleDocsDocumentLinkProviderUrl;
    
    @Getter @Setter
    private Long fileId;
    
    public DocumentViewPanel() {
        super("documentviewpanel");
    }
    
}
