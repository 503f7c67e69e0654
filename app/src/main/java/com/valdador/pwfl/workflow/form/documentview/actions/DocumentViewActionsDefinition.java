package com.valdador.pwfl.workflow.form.documentview.actions;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A provider of document view actions and the source its buttons name, so that a button can find
 * its provider's script again.
 */
@Getter
@AllArgsConstructor
public class DocumentViewActionsDefinition {

	private final String definitionSource;
	private final DocumentViewActionsProvider provider;

}
