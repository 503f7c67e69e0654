/*
 * Builds the check-out menu item for the documents table, with a download icon and a label that
 * FormTranslator translates for the given locale. Unlike the check-in and detach items, it carries
 * no window and no wait message. Each call returns a new item.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.CheckOutDocumentMenuItem;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("checkOutDocumentMenuItemBuilder")
public class CheckOutDocumentMenuItemBuilderImpl implements DocumentsTableActionsMenuItemBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public MenuItem build(Locale locale) {
        CheckOutDocumentMenuItem menuItem = new CheckOutDocumentMenuItem();
        menuItem.setIconCls("dvnt-icon-download");
        menuItem.setText(buildText(locale));
        return menuItem;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Pobierz_do_zmiany");
    }
}
