/*
 * Rejects variable values longer than the limit that ColumnLengthUtils reports for a variable in
 * the form's process definition, as one of the form's ValdadorFormValidators. A plain field gets
 * one form-field error that names the limit. A variable-set column is split into its
 * semicolon-separated rows, and each overlong row adds a global error naming the column, the set
 * title and the one-based row. The static helper exposes the ColumnLengthUtils base-properties
 * lookup with the same Length constant.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.database.length.ColumnLengthUtils;
import com.valdador.pwfl.form.constant.Length;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Validator;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetInfo;

import java.util.Locale;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Validator("maxLengthValidator")
public class MaxLengthValidator implements ValdadorFormValidator {

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public void validateFormField(ActivityForm activityForm, String variableId, boolean hidden, ValidationErrors validationErrors) {
		String variableValue = StringUtils.defaultString(activityForm.getVariables().get(variableId));
		// The limit is looked up per value, with Length.MAX_VARIABLE_VALUE_LENGTH passed as the
		// last argument. A missing variable was turned into "", whose length 0 exceeds only a
		// negative limit.
		int valueMaxLength = ColumnLengthUtils.getValueMaxLength(variableId,
				activityForm.getProcessDefId(), variableValue, Length.MAX_VARIABLE_VALUE_LENGTH);
		if (StringUtils.length(variableValue) > valueMaxLength) {
			String errorMessage = buildFormFieldErrorMessage(activityForm, valueMaxLength);
			validationErrors.addFormFieldError(variableId, errorMessage);
		}
	}

	@Override
	public void validateVariableSetField(ActivityForm activityForm, String variableId, boolean hidden,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {

		String variableValues = StringUtils.defaultString(activityForm.getVariables().get(variableId));
		DataField dataField = activityForm.getDataFields().getDataField(variableId);
		int rowNo = 0;
		// split(";", -1) keeps empty rows so rowNo stays aligned with table rows, and each row's
		// limit is looked up separately because the value itself is part of the lookup.
		for (String variableValue : variableValues.split(";", -1)) {
			int valueMaxLength = ColumnLengthUtils.getValueMaxLength(variableId,
					activityForm.getProcessDefId(), variableValue, Length.MAX_VARIABLE_VALUE_LENGTH);
			if (StringUtils.length(variableValue) > valueMaxLength) {
				// rowNo is passed as a string and parsed back to an int inside the message
				// builder.
				String errorMessage = buildVariableSetFieldErrorMessage(
						activityForm, dataField, variableSetInfo, String.valueOf(rowNo));
				// Overlong rows are reported as global errors rather than as row-keyed
				// variable-set errors like those DataTypeValidator adds.
				validationErrors.addGlobalError(errorMessage);
			}
			rowNo++;
		}
	}

	private String buildFormFieldErrorMessage(ActivityForm activityForm, int valueMaxLength) {
		return formTranslator.translateMessage(activityForm.getLocale(), "Maksymalna_dlugosc_pola_wynosi")
				+ " " + valueMaxLength;
	}

	private String buildVariableSetFieldErrorMessage(ActivityForm activityForm, DataField dataField,
			VariableSetInfo variableSetInfo, String rowNo) {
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
		if (StringUtils.isNotBlank(variableSetInfo.getTitle())) {
			errorMessage.append("<b>");
			errorMessage.append(variableSetInfo.getTitle());
			errorMessage.append("</b>");
			errorMessage.append(" ");
		}
		errorMessage.append(formTranslator.translateMessage(locale, "w_wierszu"));
		errorMessage.append(" ");
		errorMessage.append("<b>");
		// Converts the zero-based row to one-based, so "0" prints 1.
		errorMessage.append(Integer.parseInt(rowNo) + 1);
		errorMessage.append("</b>");
		errorMessage.append(" ");
		// Unlike the form-field message, this text does not include the computed limit.
		errorMessage.append(formTranslator.translateMessage(locale, "jest_za_dlugi__ma_wiecej_niz_4000_znakow_"));
		errorMessage.append(".");
		return errorMessage.toString();
	}

	/**
	 * A static passthrough to ColumnLengthUtils with Length.MAX_VARIABLE_VALUE_LENGTH as the third
	 * argument, and it uses no instance state.
	 */
	public static int getColumnLengthFromBaseProperties(String tableSuffix, String columnName) {
		return ColumnLengthUtils.getColumnLengthFromBaseProperties(tableSuffix,
				columnName, Length.MAX_VARIABLE_VALUE_LENGTH);
	}

}
