/*
 * Builds the header column that holds the per-row actions of the archive documents table. The
 * column is bound to the "actions" data key, has icon width and centered content, and gets its
 * heading text from FormTranslator for the caller's locale. Each call returns a new column.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.documents.ArchiveDocumentActionsColumn;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("archiveDocumentActionsColumnBuilder")
public class ArchiveDocumentActionsColumnBuilderImpl implements TableActionColumnBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Column build(Locale locale) {
        ArchiveDocumentActionsColumn column = new ArchiveDocumentActionsColumn();
        column.setDataIndex("actions");
        column.setSortable(false);
        column.setHideable(false);
        column.setMenuDisabled(true);
        // Lockable is set to false here, which DocumentActionsColumnBuilderImpl does not set; this
        // is the only difference between the two builders apart from the column class.
        column.setLockable(false);
        column.setText(buildText(locale));
        column.setWidth(WidthAndHeight.ICON_COLUMN_WIDTH);
        column.setAlign(ColumnAlignment.CENTER);
        return column;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Akcja");
    }

}
