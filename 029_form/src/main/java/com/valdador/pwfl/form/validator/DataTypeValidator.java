/*
 * Checks that the text of a numeric or date variable parses as its declared type, as one of the
 * ValdadorFormValidators a form runs. Both entry points read the raw string from the form's
 * variables, default a missing value to empty, and dispatch on VariableType. INTEGER, FLOAT or
 * AMOUNT, DATE and DATETIME are checked, and other types are ignored. A plain field produces one
 * form-field error. A variable-set column holds one value per row joined by semicolons, and each
 * bad row produces an error keyed by set id, row index and variable id. Blank values pass every
 * check, and messages are translated through FormTranslator and marked up with HTML bold tags.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Validator;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetInfo;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Validator("dataTypeValidator")
public class DataTypeValidator implements ValdadorFormValidator {

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public void validateFormField(ActivityForm activityForm, String variableId, boolean hidden, ValidationErrors validationErrors) {
		// A missing variable becomes "" and passes as blank.
		String variableValue = StringUtils.defaultString(activityForm.getVariables().get(variableId));
		DataField dataField = activityForm.getDataFields().getDataField(variableId);
		// Form-field dates are checked against a date-only or a date-time pattern depending on the
		// type.
		switch (VariableType.getVariableType(dataField)) {
			case INTEGER:
				validateIntegerFormField(activityForm, variableId, variableValue, validationErrors);
				break;
			case FLOAT:
			case AMOUNT:
				validateFloatFormField(activityForm, variableId, variableValue, validationErrors);
				break;
			case DATE:
				validateDateFormField(activityForm, variableId, variableValue, "yyyy-MM-dd", validationErrors);
				break;
			case DATETIME:
				validateDateFormField(activityForm, variableId, variableValue, "yyyy-MM-dd HH:mm:ss", validationErrors);
				break;
			default:
				break;
		}
	}

	@Override
	public void validateVariableSetField(ActivityForm activityForm, String variableId, boolean hidden,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
		String variableValues = StringUtils.defaultString(activityForm.getVariables().get(variableId));
		DataField dataField = activityForm.getDataFields().getDataField(variableId);
		switch (VariableType.getVariableType(dataField)) {
			case INTEGER:
				validateIntegerVariableSetField(activityForm, dataField, variableValues, variableSetInfo, validationErrors);
				break;
			case FLOAT:
			case AMOUNT:
				validateFloatVariableSetField(activityForm, dataField, variableValues, variableSetInfo, validationErrors);
				break;
			case DATE:
			// Both date types share one branch here and are checked against the date-only pattern
			// fixed in validateDateVariableSetField.
			case DATETIME:
				validateDateVariableSetField(activityForm, dataField, variableValues, variableSetInfo, validationErrors);
				break;
			default:
				break;
		}
	}

	private void validateIntegerFormField(ActivityForm activityForm, String variableId, String variableValue,
			ValidationErrors validationErrors) {
		if (isIntegerValueInvalid(variableValue)) {
			String errorMessage = buildIntegerFormFieldErrorMessage(activityForm);
			validationErrors.addFormFieldError(variableId, errorMessage);
		}
	}

	private void validateIntegerVariableSetField(ActivityForm activityForm, DataField dataField, String variableValues,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
		// rowNo is zero-based, and the message builder shows it plus one.
		int rowNo = 0;
		// The -1 limit keeps trailing empty entries so row indices match the table: "5;;abc;"
		// splits into four rows, the blank rows 1 and 3 pass, and only row 2 is reported.
		for (String variableValue : variableValues.split(";", -1)) {
			if (isIntegerValueInvalid(variableValue)) {
				String errorMessage = buildIntegerVariableSetFieldErrorMessage(
						activityForm, dataField, variableSetInfo, rowNo);
				validationErrors.addVariableSetFieldError(variableSetInfo.getId(), rowNo, dataField.getId(), errorMessage);
			}
			rowNo++;
		}
	}

	private void validateFloatFormField(ActivityForm activityForm, String variableId, String variableValue,
			ValidationErrors validationErrors) {
		if (isFloatValueInvalid(variableValue)) {
			String errorMessage = buildFloatFormFieldErrorMessage(activityForm);
			validationErrors.addFormFieldError(variableId, errorMessage);
		}
	}

	private void validateFloatVariableSetField(ActivityForm activityForm, DataField dataField, String variableValues,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
		int rowNo = 0;
		for (String variableValue : variableValues.split(";", -1)) {
			if (isFloatValueInvalid(variableValue)) {
				String errorMessage = buildFloatVariableSetFieldErrorMessage(
						activityForm, dataField, variableSetInfo, rowNo);
				validationErrors.addVariableSetFieldError(variableSetInfo.getId(), rowNo, dataField.getId(), errorMessage);
			}
			rowNo++;
		}
	}

	private void validateDateFormField(ActivityForm activityForm, String variableId, String variableValue,
			String dateFormat, ValidationErrors validationErrors) {
		// The literal text "null", in any letter case, is accepted for form-field dates, and the
		// variable-set path has no such exemption.
		if (isDateValueInvalid(variableValue, dateFormat) && !variableValue.equalsIgnoreCase("null")) {
			String errorMessage = buildDateFormFieldErrorMessage(activityForm, dateFormat);
			validationErrors.addFormFieldError(variableId, errorMessage);
		}
	}

	private void validateDateVariableSetField(ActivityForm activityForm, DataField dataField, String variableValues,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
		// Fixed pattern: because parse only needs the text to start with a match, a value with a
		// time part still passes if it begins with a yyyy-MM-dd date.
		String dateFormat = "yyyy-MM-dd";
		int rowNo = 0;
		for (String variableValue : variableValues.split(";", -1)) {
			if (isDateValueInvalid(variableValue, dateFormat)) {
				String errorMessage = buildDateVariableSetFieldErrorMessage(
						activityForm, dataField, dateFormat, variableSetInfo, rowNo);
				validationErrors.addVariableSetFieldError(variableSetInfo.getId(), rowNo, dataField.getId(), errorMessage);
			}
			rowNo++;
		}
	}

	/**
	 * Spaces are stripped before FormUtils.isInteger, so "1 000" is checked as "1000", and blank
	 * text is treated as valid.
	 */
	private boolean isIntegerValueInvalid(String variableValue) {
		if (StringUtils.isBlank(variableValue))
			return false;
		return !FormUtils.isInteger(variableValue.replaceAll(" ", ""));
	}

	private boolean isFloatValueInvalid(String variableValue) {
		if (StringUtils.isBlank(variableValue))
			return false;
		
		// Spaces are removed and commas become dots before NumberUtils.isNumber, so "1 234,5" is
		// checked as "1234.5", while "1,234.5" becomes "1.234.5" and fails.
		boolean isNumber = NumberUtils.isNumber(variableValue.replaceAll(" ", "").replaceAll(",", "."));
		return !isNumber;
	}

	/**
	 * A new SimpleDateFormat is created per call with its default lenient parsing, and
	 * parse(String) throws only when no match starts at the first character, so trailing text
	 * after the pattern does not make the value invalid.
	 */
	private boolean isDateValueInvalid(String variableValue, String dateFormat) {
		if (StringUtils.isBlank(variableValue))
			return false;
		try {
			new SimpleDateFormat(dateFormat).parse(variableValue);
			return false;
		} catch (ParseException exception) {
			return true;
		}
	}

	private String buildIntegerFormFieldErrorMessage(ActivityForm activityForm) {
		return formTranslator.translateMessage(activityForm.getLocale(), "Pole_musi_posiadac_wartosc_calkowita");
	}

	private String buildIntegerVariableSetFieldErrorMessage(
			ActivityForm activityForm, DataField dataField, VariableSetInfo variableSetInfo, int rowNo) {
		String postfix = formTranslator.translateMessage(activityForm.getLocale(), "musi_posiadac_wartosc_calkowita");
		return buildVariableSetFieldErrorMessage(activityForm, dataField, variableSetInfo, rowNo, postfix);
	}

	private String buildFloatFormFieldErrorMessage(ActivityForm activityForm) {
		return formTranslator.translateMessage(activityForm.getLocale(), "Pole_musi_posiadac_wartosc_liczbowa");
	}

	private String buildFloatVariableSetFieldErrorMessage(ActivityForm activityForm, DataField dataField,
			VariableSetInfo variableSetInfo, int rowNo) {
		String postfix = formTranslator.translateMessage(activityForm.getLocale(), "musi_posiadac_wartosc_liczbowa");
		return buildVariableSetFieldErrorMessage(activityForm, dataField, variableSetInfo, rowNo, postfix);
	}

	/**
	 * The translated sentence is followed by the pattern itself in bold, for example yyyy-MM-dd.
	 */
	private String buildDateFormFieldErrorMessage(ActivityForm activityForm, String dateFormat) {
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append(formTranslator.translateMessage(activityForm.getLocale(), "Pole_musi_posiadac_wartosc_datowa_w_formacie"));
		errorMessage.append(" ");
		errorMessage.append("<b>");
		errorMessage.append(dateFormat);
		errorMessage.append("</b>");
		return errorMessage.toString();
	}

	private String buildDateVariableSetFieldErrorMessage(ActivityForm activityForm, DataField dataField,
			String dateFormat, VariableSetInfo variableSetInfo, int rowNo) {
		// The pattern is appended without bold tags here, because the shared builder already
		// places this postfix after the bold row number.
		StringBuffer postfix = new StringBuffer();
		postfix.append(formTranslator.translateMessage(activityForm.getLocale(), "musi_posiadac_wartosc_datowa_w_formacie"));
		postfix.append(" ");
		postfix.append(dateFormat);
		return buildVariableSetFieldErrorMessage(activityForm, dataField, variableSetInfo, rowNo, postfix.toString());
	}

	/**
	 * The message is laid out in this order: the translated prefix, the bold translated variable
	 * name, and the set title in bold only when it is not blank. Then come the row shown one-based
	 * (rowNo 0 prints 1), the type-specific postfix and a closing period.
	 */
	private String buildVariableSetFieldErrorMessage(ActivityForm activityForm, DataField dataField,
			VariableSetInfo variableSetInfo, int rowNo, String postfix) {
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
		errorMessage.append(rowNo + 1);
		errorMessage.append("</b>");
		errorMessage.append(" ");
		errorMessage.append(postfix);
		errorMessage.append(".");
		return errorMessage.toString();
	}

}
