/*
 * Creates a new CheckInDocumentButton on each call. Its label and uploading message are texts that
 * the injected FormTranslator resolves for the caller's locale from two fixed message keys.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.CheckInDocumentButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("checkInDocumentButtonBuilder")
public class CheckInDocumentButtonBuilderImpl implements CheckInDocumentButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    /**
     * Both texts are translated on every call, so the builder holds no per-locale state and one
     * instance serves all locales.
     */
    public CheckInDocumentButton build(Locale locale) {
        CheckInDocumentButton checkInButton = new CheckInDocumentButton();
        checkInButton.setText(buildText(locale));
        checkInButton.setUploadingMessage(buildUploadingMessage(locale));
        return checkInButton;
    }

    private String buildText(Locale locale) {
        return formTranslator.translateMessage(locale, "Dodaj_dokument");
    }

    private String buildUploadingMessage(Locale locale) {
        return formTranslator.translateMessage(locale, "Trwa_wysylanie_zmian");
    }
}
