/*
 * ComboBox subclass built with a fixed type string that adds a process definition id and a
 * primitive editable flag, which defaults to false.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.field.ComboBox;

import lombok.Getter;
import lombok.Setter;

public class DocumentTemplateChooser extends ComboBox {

    @Getter @Setter
    private String processDefId;
    @Getter @Setter
    private boolean editable;
    
    public DocumentTemplateChooser() {
        super("documenttemplatechooser");
    }

}
