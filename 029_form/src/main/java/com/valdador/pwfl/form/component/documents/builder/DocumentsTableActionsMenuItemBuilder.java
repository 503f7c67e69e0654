/*
 * Contract for creating one MenuItem for a documents table, built for the given locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.menu.MenuItem;

import java.util.Locale;

public interface DocumentsTableActionsMenuItemBuilder {

	MenuItem build(Locale locale);
}
