/*
 * Declares a column whose type name is "showdocumentcolumn" and adds nothing else to Column.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.column.Column;

//Komponent kolumny podglądu
public class ShowDocumentColumn extends Column {
    public ShowDocumentColumn() {
        super("showdocumentcolumn");
    }
}
