/*
 * Builds the documents-table actions-menu entry that undoes a document check-out: a fresh
 * UndoCheckOutDocumentMenuItem with an icon CSS class and a locale-specific label.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.UndoCheckOutDocumentMenuItem;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("undoCheckOutDocumentMenuItemBuilder")
public class UndoCheckOutDocumentMenuItemBuilderImpl implements DocumentsTableActionsMenuItemBuilder {

    @Autowired
    private FormTranslator formTranslator;


    @Override
    public MenuItem build(Locale locale) {
        UndoCheckOutDocumentMenuItem menuItem = new UndoCheckOutDocumentMenuItem();
        menuItem.setIconCls("dvnt-icon-rotation-left");
        menuItem.setText(buildText(locale));
        return menuItem;
    }

    /**
     * Looks up the fixed message key through formTranslator for the given locale, so each build
     * call returns a new item labelled in that locale.
     */
    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Anuluj_zmiany");
    }
}
