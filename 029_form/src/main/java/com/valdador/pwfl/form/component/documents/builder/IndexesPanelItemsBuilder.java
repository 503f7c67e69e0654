/*
 * Contract that turns a document class id and a locale into a list of form components.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.Component;

import java.util.List;
import java.util.Locale;

public interface IndexesPanelItemsBuilder {

    /**
     * The interface fixes no ordering or null handling, so each implementation sets its own.
     */
    List<Component> build(Long documentClassId, Locale locale);

}
