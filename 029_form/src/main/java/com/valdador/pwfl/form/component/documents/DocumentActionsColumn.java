package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.column.Column;

/*
Komponent kolumny akcji dla pojedynczego dokumentu
 */
public class DocumentActionsColumn extends Column {

    /**
     * The fixed xtype is all this class adds to Column.
     */
    public DocumentActionsColumn() {
        super("documentactionscolumn");
    }

}
