/*
 * Builds the check-in menu item for the documents table, with an upload icon, a translated label
 * and a CheckInDocumentWindow attached to the item. The window comes from the injected
 * CheckInDocumentWindowBuilder, which gets the same locale. The label and the window are therefore
 * built for one language, and every call builds a new window along with the item.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.CheckInDocumentMenuItem;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.component.window.CheckInDocumentWindow;
import com.valdador.pwfl.form.component.window.builder.CheckInDocumentWindowBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("checkInDocumentMenuItemBuilder")
public class CheckInDocumentMenuItemBuilderImpl implements DocumentsTableActionsMenuItemBuilder {

    @Autowired
    private CheckInDocumentWindowBuilder checkInDocumentWindowBuilder;
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public MenuItem build(Locale locale) {
        CheckInDocumentMenuItem menuItem = new CheckInDocumentMenuItem();
        menuItem.setIconCls("dvnt-icon-upload");
        menuItem.setText(buildText(locale));
        menuItem.setCheckInDocumentWindow(buildCheckInDocumentWindow(locale));
        return menuItem;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Wyslij_zmiany");
    }

    /**
     * The window is built entirely by the injected builder; any locale-dependent text inside it is
     * decided there.
     */
    private CheckInDocumentWindow buildCheckInDocumentWindow(Locale locale) {
        return checkInDocumentWindowBuilder.build(locale);
    }
}
