package com.valdador.pwfl.workflow.form.validator.json;

import com.valdador.pwfl.workflow.form.DeclarationSerializer;
import com.valdador.pwfl.workflow.form.validator.declaration.ValidatorDeclaration;

import org.springframework.stereotype.Component;

/**
 * Writes a validator declaration into the form's JSON with all its fields.
 */
@Component
public class ValidatorSerializer extends DeclarationSerializer<ValidatorDeclaration> {
}
