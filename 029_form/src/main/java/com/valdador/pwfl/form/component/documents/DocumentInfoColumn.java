package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.column.Column;

/*
komponent kolumny informacji o pojedynczym dokumencie
 */
public class DocumentInfoColumn extends Column {
    /**
     * The fixed xtype is all this class adds to Column.
     */
    public DocumentInfoColumn() {
        super("documentinfocolumn");
    }
}
