/*
 * ComboBox subclass carrying a process definition id, a wait message, and sync and editable flags.
 * It also holds a document class right, stored as a name string but read and written as a
 * DocumentClassRight.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.field.ComboBox;
import com.valdador.pwfl.form.util.enumeration.DocumentClassRight;

import lombok.Getter;
import lombok.Setter;

public class DocumentClassChooser extends ComboBox {

    @Getter @Setter
    private String processDefId;
    @Getter @Setter
    private String buildIndexesWaitMessage;
    private String documentClassRight;
    @Getter @Setter
    private Boolean syncIndexes;
    @Getter @Setter
    private Boolean editable;
    
    public DocumentClassChooser() {
        super("documentclasschooser");
    }
    
    /**
     * Converts the stored name on every call, so the getter returns whatever getByName gives for
     * it.
     */
    public DocumentClassRight getDocumentClassRight() {
        return DocumentClassRight.getByName(documentClassRight);
    }
    
    public void setDocumentClassRight(final DocumentClassRight documentClassRight) {
        // A null argument is ignored, keeping the previous right.
        if (documentClassRight != null) {
            this.documentClassRight = documentClassRight.getName();
        }
    }

}
