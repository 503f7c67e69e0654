/*
 * Builds the actions column of the regular documents table. The column is non-sortable,
 * non-hideable, has its header menu disabled, uses icon width with centered content, and is bound
 * to the "actions" data key. Its heading is translated for the locale. It matches
 * ArchiveDocumentActionsColumnBuilderImpl except that it leaves lockable unset.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.documents.DocumentActionsColumn;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentActionsColumnBuilder")
public class DocumentActionsColumnBuilderImpl implements TableActionColumnBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Column build(Locale locale) {
        DocumentActionsColumn column = new DocumentActionsColumn();
        column.setDataIndex("actions");
        column.setSortable(false);
        column.setHideable(false);
        column.setMenuDisabled(true);
        // This uses the same message key as the archive column, so both tables show the same
        // heading in a given locale.
        column.setText(buildText(locale));
        column.setWidth(WidthAndHeight.ICON_COLUMN_WIDTH);
        column.setAlign(ColumnAlignment.CENTER);
        return column;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Akcja");
    }

}
