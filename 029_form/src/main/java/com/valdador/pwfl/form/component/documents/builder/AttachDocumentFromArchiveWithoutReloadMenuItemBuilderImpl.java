/*
 * Builds a menu item for attaching a document from the archive, flagged to run without a reload.
 * Its label, wait text and error text come from the injected FormTranslator, looked up by fixed
 * message keys for the caller's locale. Each call creates a fresh item, so one Spring-managed
 * builder serves every locale once its translator is wired.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.AttachDocumentFromArchiveMenuItem;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("attachDocumentFromArchiveWithoutReloadMenuItemBuilder")
public class AttachDocumentFromArchiveWithoutReloadMenuItemBuilderImpl implements DocumentsTableActionsMenuItemBuilder {

    @Autowired
    private FormTranslator formTranslator;

    public MenuItem build(Locale locale) {
        AttachDocumentFromArchiveMenuItem menuItem = new AttachDocumentFromArchiveMenuItem();
        menuItem.setIconCls("silk-page-white-add");
        menuItem.setText(buildText(locale));
        // Marks the item to attach without reloading, matching the label key used in buildText.
        menuItem.setWithoutReload(true);
        menuItem.setWaitMessage(buildWaitMessage(locale));
        menuItem.setErrorMessage(buildErrorMessage(locale));
        return menuItem;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Dolacz_bez_przeladowania");
    }

    private String buildWaitMessage(Locale locale) {
        return formTranslator.translateMessage(locale, "Trwa_podlaczanie_dokumentu");
    }

    private String buildErrorMessage(Locale locale) {
        return formTranslator.translateMessage(locale, "Wystapil_blad_podczas_podlaczania_dokumentu");
    }
}
