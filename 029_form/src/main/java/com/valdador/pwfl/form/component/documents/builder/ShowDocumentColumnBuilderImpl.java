/*
 * Builds the icon-width action column that lets a user open a document from a table row. The
 * column reads the "showDocument" data index, is centred, and cannot be sorted or hidden. Its
 * column menu is disabled, and its header is a translated action label for the given locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.documents.ShowDocumentColumn;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("showDocumentColumnBuilder")
public class ShowDocumentColumnBuilderImpl implements TableActionColumnBuilder {
    
    @Autowired
    private FormTranslator formTranslator;
    
    @Override
    public Column build(Locale locale) {
        ShowDocumentColumn column = new ShowDocumentColumn();
        column.setDataIndex("showDocument");
        column.setSortable(false);
        column.setHideable(false);
        column.setMenuDisabled(true);
        column.setText(buildText(locale));
        column.setWidth(WidthAndHeight.ICON_COLUMN_WIDTH);
        column.setAlign(ColumnAlignment.CENTER);
        return column;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Akcja");
    }
}
