/*
 * Builds the menu item that attaches an archived document. It sets a file-plus icon class, a
 * translated label and a translated wait message, and FormTranslator resolves both message keys
 * for the given locale. Each call returns a new item.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.AttachDocumentFromArchiveMenuItem;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("attachDocumentFromArchiveMenuItemBuilder")
public class AttachDocumentFromArchiveMenuItemBuilderImpl implements DocumentsTableActionsMenuItemBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public MenuItem build(Locale locale) {
        AttachDocumentFromArchiveMenuItem menuItem = new AttachDocumentFromArchiveMenuItem();
        menuItem.setIconCls("dvnt-icon-file-plus");
        menuItem.setText(buildText(locale));
        // withoutReload is set to false explicitly here, while DetachDocumentMenuItemBuilderImpl
        // leaves it at the item's default.
        menuItem.setWithoutReload(false);
        menuItem.setWaitMessage(buildWaitMessage(locale));
        return menuItem;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "attach");
    }

    private String buildWaitMessage(Locale locale) {
        return formTranslator.translateMessage(locale, "Trwa_podlaczanie_dokumentu");
    }

}
