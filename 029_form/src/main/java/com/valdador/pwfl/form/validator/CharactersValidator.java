/*
 * Flags form values that contain characters forbidden for their data field, acting as one of the
 * per-field validators. Hidden plain fields are skipped. In variable sets, every ';'-separated
 * entry of a column is checked as its own row whatever the hidden flag says, and errors are keyed
 * by set id, row and variable. The field's ARRAY extended attribute decides the forbidden set.
 * Messages combine translated text with the forbidden characters in quotes.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Validator;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetInfo;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.springframework.beans.factory.annotation.Autowired;

@Validator("charactersValidator")
public class CharactersValidator implements ValdadorFormValidator {

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public void validateFormField(ActivityForm activityForm, String variableId, boolean hidden,
			ValidationErrors validationErrors) {
		if (!hidden) {
			// A missing variable is treated as an empty string, which never contains a forbidden
			// character.
			String variableValue = StringUtils.defaultString(activityForm.getVariables().get(variableId));
			DataField dataField = activityForm.getDataFields().getDataField(variableId);

			if (isValueInvalid(variableValue, dataField)) {
				String errorMessage = buildFormFieldErrorMessage(activityForm, dataField);
				validationErrors.addFormFieldError(variableId, errorMessage);
			}
		}
	}

	@Override
	public void validateVariableSetField(ActivityForm activityForm, String variableId, boolean hidden,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
		// The hidden flag is not consulted here; every column entry is checked.
		String variableValues = StringUtils.defaultString(activityForm.getVariables().get(variableId));
		DataField dataField = activityForm.getDataFields().getDataField(variableId);

		int rowNo = 0;

		// Limit -1 keeps trailing empty entries, so "x;y;" is checked as rows 0, 1 and 2, the same
		// row split the emptiness check in ActivityFormValidator uses.
		for (String variableValue : variableValues.split(";", -1)) {
			if (isValueInvalid(variableValue, dataField)) {
				String errorMessage = buildVariableSetFieldErrorMessage(activityForm, dataField, variableSetInfo,
						rowNo);
				validationErrors.addVariableSetFieldError(variableSetInfo.getId(), rowNo, variableId, errorMessage);
			}
			rowNo++;
		}
	}

	/**
	 * Stops at the first forbidden character found; an empty forbidden set never marks a value
	 * invalid.
	 */
	private boolean isValueInvalid(String variableValue, DataField dataField) {
		for (CharSequence forbiddenCharacter : getForbiddenCharacters(dataField)) {
			if (variableValue.contains(forbiddenCharacter)) {
				return true;
			}
		}
		return false;
	}

	private String buildFormFieldErrorMessage(ActivityForm activityForm, DataField dataField) {
		return buildForbiddenCharactersErrorMessage(activityForm,
				formTranslator.translateMessage(activityForm.getLocale(), "Pole_posiada_zabronione_znaki"), dataField);
	}

	private String buildForbiddenCharactersErrorMessage(ActivityForm activityForm, String prefix, DataField dataField) {
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append(prefix);
		errorMessage.append(" ");

		errorMessage.append("(");
		errorMessage.append("'");
		// The characters are wrapped in quotes and joined, so a set holding only ';' produces
		// "prefix (';')", and several characters produce "('a', 'b')".
		errorMessage.append(StringUtils.join(getForbiddenCharacters(dataField),
				buildForbiddenCharactersJoinSeparator()));
		errorMessage.append("'");
		errorMessage.append(")");

		return errorMessage.toString();
	}

	private String buildForbiddenCharactersJoinSeparator() {
		StringBuffer separator = new StringBuffer();

		separator.append("'");
		separator.append(",");
		separator.append(" ");
		separator.append("'");

		return separator.toString();
	}

	private String buildVariableSetFieldErrorMessage(ActivityForm activityForm, DataField dataField,
			VariableSetInfo variableSetInfo, int rowNo) {
		Locale locale = activityForm.getLocale();
		String packageId = activityForm.getPackageId();
		String processDefId = activityForm.getProcessDefId();

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append(formTranslator.translateMessage(locale, "Indeks_o_nazwie"));
		errorMessage.append(" ");

		errorMessage.append("<b>");
		errorMessage.append(formTranslator.translateVariableName(locale, dataField, packageId, processDefId));
		errorMessage.append("</b>");
		errorMessage.append(" ");

		errorMessage.append(formTranslator.translateMessage(locale, "w_tabelce_dynamicznej"));
		errorMessage.append(" ");

		// A blank title is left out entirely, with no fallback to the set id.
		if (StringUtils.isNotBlank(variableSetInfo.getTitle())) {
			errorMessage.append("<b>");
			errorMessage.append(variableSetInfo.getTitle());
			errorMessage.append("</b>");
			errorMessage.append(" ");
		}

		errorMessage.append(formTranslator.translateMessage(locale, "w_wierszu"));
		errorMessage.append(" ");

		errorMessage.append("<b>");
		// Rows are shown 1-based.
		errorMessage.append(rowNo + 1);
		errorMessage.append("</b>");
		errorMessage.append(" ");

		errorMessage.append(buildForbiddenCharactersErrorMessage(activityForm,
				formTranslator.translateMessage(activityForm.getLocale(), "posiada_zabronione_znaki"), dataField));
		errorMessage.append(".");

		return errorMessage.toString();
	}

	// Fields marked as ARRAY may contain ';', all others may not
	private CharSequence[] getForbiddenCharacters(DataField dataField) {
		ExtendedAttribute arrayAttribute = dataField.getExtendedAttributes()
				.getFirstExtendedAttributeForName("ARRAY");
		// parseBoolean is true only for "true" in any letter case; a missing attribute, or any
		// other value, leaves ';' forbidden.
		if ((arrayAttribute != null) && Boolean.parseBoolean(arrayAttribute.getVValue())) {
			return new CharSequence[0];
		}

		return new CharSequence[] { ";" };
	}
}
