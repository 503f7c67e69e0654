package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.column.Column;

/*
 komponent kolumny akcji dla pojedynczego dokumentu z archiwum
 */
public class ArchiveDocumentActionsColumn extends Column {
    /**
     * The fixed xtype is all this class adds to Column.
     */
    public ArchiveDocumentActionsColumn() {
        super("archivedocumentactionscolumn");
    }
}
