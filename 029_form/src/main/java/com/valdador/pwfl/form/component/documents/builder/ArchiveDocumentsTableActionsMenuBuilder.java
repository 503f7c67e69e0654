/*
 * Contract for building a Menu whose content is prepared for the given Locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.menu.Menu;

import java.util.Locale;

public interface ArchiveDocumentsTableActionsMenuBuilder {

    Menu build(Locale locale);
}
