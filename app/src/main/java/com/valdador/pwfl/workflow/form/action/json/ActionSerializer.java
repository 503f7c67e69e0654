package com.valdador.pwfl.workflow.form.action.json;

import com.valdador.pwfl.workflow.form.DeclarationSerializer;
import com.valdador.pwfl.workflow.form.action.declaration.ActionDeclaration;

import org.springframework.stereotype.Component;

/**
 * Writes an action declaration into the form's JSON with all its fields.
 */
@Component
public class ActionSerializer extends DeclarationSerializer<ActionDeclaration> {
}
