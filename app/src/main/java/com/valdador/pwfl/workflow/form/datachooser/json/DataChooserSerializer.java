package com.valdador.pwfl.workflow.form.datachooser.json;

import com.valdador.pwfl.workflow.form.DeclarationSerializer;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;

import org.springframework.stereotype.Component;

/**
 * Writes a data chooser declaration into the form's JSON with all its fields.
 */
@Component
public class DataChooserSerializer extends DeclarationSerializer<DataChooserDeclaration> {
}
