/*
 * Builds the info column for the documents table, bound to the "info" data key. Sorting, hiding
 * and the header menu are turned off, and the column uses icon width, centered content and a
 * heading translated for the given locale. Each call returns a new column.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.documents.DocumentInfoColumn;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentInfoColumnBuilder")
public class DocumentInfoColumnBuilderImpl implements TableActionColumnBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Column build(Locale locale) {
        DocumentInfoColumn column = new DocumentInfoColumn();
        column.setDataIndex("info");
        // These header settings mirror DocumentActionsColumnBuilderImpl; only the column class,
        // the data key and the heading message key differ.
        column.setSortable(false);
        column.setHideable(false);
        column.setMenuDisabled(true);
        column.setText(buildText(locale));
        column.setWidth(WidthAndHeight.ICON_COLUMN_WIDTH);
        column.setAlign(ColumnAlignment.CENTER);
        return column;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Inf");
    }

}
