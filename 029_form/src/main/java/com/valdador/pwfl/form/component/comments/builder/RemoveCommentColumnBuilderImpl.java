/*
 * Builds the removal action column used by the comments table, a centered, icon-width column bound
 * to the removable field. Its header text is translated from the given locale alone, because the
 * TableActionColumnBuilder contract passes only a Locale.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.comments.RemoveCommentColumn;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("removeCommentColumnBuilder")
public class RemoveCommentColumnBuilderImpl implements TableActionColumnBuilder {

    @Autowired
    private FormTranslator formTranslator;

    /**
     * Sorting, the header menu, hiding and resizing are all turned off, so the column keeps its
     * fixed width. Its state id, action, differs from its dataIndex, removable.
     */
    @Override
    public Column build(Locale locale) {
        final RemoveCommentColumn column = new RemoveCommentColumn();
        column.setDataIndex("removable");
        column.setHideable(false);
        column.setSortable(false);
        column.setMenuDisabled(true);
        column.setText(buildText(locale));
        column.setWidth(WidthAndHeight.ICON_COLUMN_WIDTH);
        column.setAlign(ColumnAlignment.CENTER);
        column.setResizable(false);
        column.setStateId("action");
        return column;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Akcja");
    }

}
