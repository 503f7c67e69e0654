/*
 * Contract for turning a list of DocumentViewAction entries into the actions toolbar of the
 * document view panel, or into just the menu buttons for those actions.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.DocumentViewAction;
import com.valdador.pwfl.form.component.toolbar.Toolbar;

import java.util.List;

public interface DocumentViewPanelActionsToolbarBuilder {

    Toolbar build(List<DocumentViewAction> documentViewActions);

    List<Component> buildDocumentActionsMenuButtons(List<DocumentViewAction> documentViewActions);
}
