/*
 * Contract for creating a CheckInDocumentButton configured for the given Locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.CheckInDocumentButton;

import java.util.Locale;

public interface CheckInDocumentButtonBuilder {

    CheckInDocumentButton build(Locale locale);
}
