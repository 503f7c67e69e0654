/*
 * Builds the detach menu item for the documents table, with a file-minus icon, a translated label
 * and a translated wait message. FormTranslator resolves both message keys for the given locale,
 * and each call returns a new item.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.DetachDocumentMenuItem;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("detachDocumentMenuItemBuilder")
public class DetachDocumentMenuItemBuilderImpl implements DocumentsTableActionsMenuItemBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public MenuItem build(Locale locale) {
        DetachDocumentMenuItem menuItem = new DetachDocumentMenuItem();
        menuItem.setIconCls("dvnt-icon-file-minus");
        menuItem.setText(buildText(locale));
        // withoutReload is not set here, so the item keeps whatever default its class defines.
        menuItem.setWaitMessage(buildWaitMessage(locale));
        return menuItem;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Odlacz");
    }

    private String buildWaitMessage(Locale locale) {
        return formTranslator.translateMessage(locale, "Trwa_odlaczanie_dokumentu");
    }

}
