/*
 * Builds TextField components in two layers: the shared field builder sets the common properties,
 * and buildBase then adds validation settings. These are the translated required-field text, the
 * maximum length with its message, key events, and a regex that forbids semicolons. Form fields
 * and grid editors both get this validation, and grid editors also select their content on focus.
 * The fields built from a plain label or from a document class index skip buildBase and have only
 * the shared setup.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.constant.Length;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("textFieldBuilder")
public class TextFieldBuilderImpl implements TextFieldBuilder {
	
	@Autowired
	private FieldBuilder fieldBuilder;
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public TextField build(String label) {
		TextField field = new TextField();
		field = (TextField) fieldBuilder.build(field, label);
		return field;
	}
	
	private TextField buildBase(TextField field, ActivityInfo activityInfo) {		
		field.setBlankText(buildBlankText(activityInfo));
		field.setMaxLength(Length.MAX_VARIABLE_VALUE_LENGTH);
		field.setMaxLengthText(buildMaxLengthText(activityInfo));
		field.setEnableKeyEvents(true);
		// The pattern "(;)" matches a single semicolon, so that character is refused in the input.
		field.setForbiddenCharsRegex("(;)");
		return field;
	}
	
	private String buildBlankText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "To_pole_jest_wymagane");
	}
	
	private String buildMaxLengthText(ActivityInfo activityInfo) {
		// The " {0}" placeholder is left for the client to fill with the maximum length.
		return formTranslator.translateMessage(activityInfo, "Maksymalna_dlugosc_pola_wynosi") + " {0}";
	}

	@Override
	public TextField build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		TextField field = new TextField();
		return build(field, activityInfo, dataField, hidden);
	}
	
	@Override
	public TextField build(TextField field, ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		field = (TextField) fieldBuilder.build(field, activityInfo, dataField, hidden);
		// buildBase runs after the shared setup, so its validation values override any the shared
		// builder set.
		field = buildBase(field, activityInfo);
		return field;
	}

	@Override
	public TextField build(DocumentClassIndex index, boolean readOnly, Locale locale) {
		TextField field = new TextField();
		field = (TextField) fieldBuilder.build(field, index, readOnly, locale);
		return field;
	}	
	
	@Override
	public TextField buildGridEditor(ActivityInfo activityInfo, DataField dataField) {
		TextField field = new TextField();
		return buildGridEditor(field, activityInfo, dataField);
	}
	
	@Override
	public TextField buildGridEditor(TextField field, ActivityInfo activityInfo, DataField dataField) {
		field = (TextField) fieldBuilder.buildGridEditor(field, activityInfo, dataField);
		field = buildBase(field, activityInfo);
		field.setSelectOnFocus(true);
		return field;
	}

}
