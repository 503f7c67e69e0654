/*
 * Builds the documents-table actions-menu entry for showing a document: a new ShowDocumentMenuItem
 * with an icon CSS class and a label translated for the caller's locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.ShowDocumentMenuItem;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("showDocumentMenuItemBuilder")
public class ShowDocumentMenuItemBuilderImpl implements DocumentsTableActionsMenuItemBuilder {

    /**
     * Spring injects this field, so an instance created with new would leave it null and build
     * would fail inside buildText.
     */
    @Autowired
    private FormTranslator formTranslator;


    @Override
    public MenuItem build(Locale locale) {
        ShowDocumentMenuItem menuItem = new ShowDocumentMenuItem();
        menuItem.setIconCls("dvnt-icon-document2");
        menuItem.setText(buildText(locale));
        return menuItem;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Pokaz_dokument");
    }
}
