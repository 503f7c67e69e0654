/*
 * Validates a submitted ActivityForm as a Spring Validator. It walks the form's extended
 * attributes in order and sends each recognised kind to form-field, variable-set or
 * check-appendices checks. It then runs any configured custom validator classes and reports
 * submitted variables that the activity context lacks. Field checks are handed to every validator
 * from the form's getValidators, and all findings go into one ValidationErrors wrapper around the
 * Spring Errors. Any exception during the pass becomes a single translated global error. The data
 * chooser cache for the activity is invalidated after the try block, including when an exception
 * was caught.
 */
package com.valdador.pwfl.form.validator;

import com.talrarex.util.dcValidator.CacheValidator.DataChooserCache;
import com.valdador.pwfl.form.exception.CustomClassNotFoundException;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.CheckAppendices;
import com.valdador.pwfl.form.util.object.ClassDefinition;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetErrorCell;
import com.valdador.pwfl.form.util.object.VariableSetInfo;
import com.valdador.pwfl.form.util.object.builder.CheckAppendicesBuilder;
import com.valdador.pwfl.form.util.object.builder.CustomActivityFormBuilder;
import com.valdador.pwfl.form.util.object.builder.CustomParameterTableBuilder;
import com.valdador.pwfl.form.util.object.builder.VariableSetInfoBuilder;
import com.valdador.pwfl.util.SpringContext;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

@Component("activityFormValidator")
public class ActivityFormValidator implements Validator {

	public static final Logger log = Logger.getLogger(ActivityFormValidator.class);

	/**
	 * Annotation type read from each custom validator class to decide whether it runs, given the
	 * errors found so far.
	 */
	private Class<? extends Annotation> CUSTOM_VALIDATOR_ANNOTATION = CustomValidator.class;

	@Autowired
	private VariableSetInfoBuilder variableSetInfoBuilder;

	@Autowired
	private CustomActivityFormBuilder customActivityFormBuilder;

	@Autowired
	private CustomParameterTableBuilder customParameterTableBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public boolean supports(Class<?> clazz) {
		// Accepts ActivityForm and any subclass of it.
		return ActivityForm.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		ActivityForm activityForm = (ActivityForm) target;
		ValidationErrors validationErrors = new ValidationErrors(errors);
		// Counts variable sets seen so far, so each set receives its zero-based position among
		// both VARIABLE_SET_VIEW and VARIABLE_SET attributes; for example, a view followed by a
		// set gives the set number 1.
		int variableSetNo = Integer.valueOf(0);

		try {
			for (String[] extAttr : activityForm.getExtAttrs()) {
				// Each extended attribute is a pair: index 0 holds the name and index 1 the value.
				String extAttrName = extAttr[0];
				String extAttrValue = extAttr[1];

				// Kinds not listed here reach the empty default and are skipped.
				switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
				case VariableToProcess_UPDATE:
					validateFormField(activityForm, extAttrValue, false, validationErrors);
					break;
				case VariableToProcess_HIDDEN:
					validateFormField(activityForm, extAttrValue, true, validationErrors);
					break;
				case VARIABLE_SET_VIEW:
					// Views are not validated but still advance the counter, so later sets keep
					// numbers that match their position.
					variableSetNo++;
					break;
				case VARIABLE_SET:
					// Validation runs before the increment, so the first set is passed 0.
					validateVariableSet(activityForm, extAttrValue, variableSetNo, validationErrors);
					variableSetNo++;
					break;
				case CHECK_APPENDICES:
					// Appendices are checked only when the form's checkForm flag is true.
					if (shouldValidateCheckAppendices(activityForm)) {
						validateCheckAppendices(activityForm, extAttrValue, validationErrors);
					}
					break;
				default:
				}
			}
			// Custom validators run after the built-in checks, so a NO_ERRORS validator sees
			// errors those checks added.
			if (CollectionUtils.isNotEmpty(activityForm.getCustomValidatorDefinitions())) {
				invokeCustomValidation(activityForm, validationErrors);
			}
			checkNonExistingVariables(activityForm, validationErrors);

			if (validationErrors.hasErrors()) {
				// Logs the Spring Errors messages only when the wrapper reports errors; error
				// cells are logged separately below.
				for (ObjectError error : errors.getAllErrors()) {
					log.error(error.getDefaultMessage());
				}
			}

			for (VariableSetErrorCell errorCell : validationErrors.getErrorCells()) {
				log.error(errorCell.getMessage());
			}

			// Copies the cell errors and confirmations back onto the form so callers can read them
			// from it.
			activityForm.setErrorCells(validationErrors.getErrorCells());
			activityForm.setConfirmations(validationErrors.getConfirmations());

		} catch (Exception exception) { // NOSONAR
			// An exception aborts the remaining checks; errors already recorded stay, and one
			// generic translated error is added.
			log.error(exception.getMessage(), exception);

			validationErrors.addGlobalError(buildGlobalError(activityForm));
		}
		DataChooserCache.get().invalidateInvalidValuesCache(activityForm.getActivityId());
	}

	/**
	 * Adds one global error for each submitted variable key missing from the activity context. A
	 * key is exempt when it matches a CHECK_ACCEPTATION value after all whitespace is stripped
	 * from both (e.g. "a b" matches "ab"). It is also exempt when it exactly equals a SET_DEFAULT
	 * value. Attribute names are compared ignoring case.
	 */
	private void checkNonExistingVariables(ActivityForm activityForm, ValidationErrors validationErrors) {
		Map<String, Object> activityContext = activityForm.getActivityContext();
		activityForm.getVariables().keySet()
				.stream()
				.filter(variableKey -> !activityContext.containsKey(variableKey))
				.filter(variableKey -> Arrays
						.stream(activityForm.getExtAttrs())
						.noneMatch(
								extAttribute -> extAttribute[0].equalsIgnoreCase(XpdlExtendedAttribute.CHECK_ACCEPTATION
										.name()) && extAttribute[1].replaceAll("\\s+", "").equals(variableKey
										.replaceAll("\\s+", "")))
				)
				.filter(
						variableKey -> Arrays.stream(activityForm.getExtAttrs()).noneMatch(
								extAttribute -> extAttribute[0].equalsIgnoreCase(XpdlExtendedAttribute.SET_DEFAULT
										.name()) && extAttribute[1].equals(variableKey))
				)
				.forEach(variableKey -> validationErrors.addGlobalError(formTranslator.translateMessage(
						activityForm.getLocale(), "Activity_does_not_contain_variable") + " " + variableKey));
	}

	private void validateFormField(ActivityForm activityForm, String extAttrValue, boolean hidden,
			ValidationErrors validationErrors) {
		String variableId = getVariableIdFromExtAttrValue(extAttrValue);

		// Variables that are not declared data fields are skipped without any error.
		if (doesDataFieldExist(activityForm, variableId)) {
			for (ValdadorFormValidator validator : activityForm.getValidators()) {
				validator.validateFormField(activityForm, variableId, hidden, validationErrors);
			}
		}
	}

	/**
	 * Only the first line of the attribute value is the variable id; for example, "amount\nextra"
	 * gives "amount", and a value with no newline is returned whole.
	 */
	private String getVariableIdFromExtAttrValue(String extAttrValue) {
		String[] extAttrSplit = extAttrValue.split("\n");

		return extAttrSplit[0];
	}

	private boolean doesDataFieldExist(ActivityForm activityForm, String variableId) {
		return activityForm.getDataFields().containsElement(variableId);
	}

	private void validateVariableSet(ActivityForm activityForm, String extAttrValue, int variableSetNo,
			ValidationErrors validationErrors) {
		// Builds the set's description from the attribute value and its position number.
		VariableSetInfo variableSetInfo = variableSetInfoBuilder.build(activityForm, extAttrValue, variableSetNo);

		Integer vsSize = variableSetInfo.getSize();
		// A null size is still validated; only a size of zero or less skips the whole set.
		if ((vsSize == null) || (vsSize.intValue() > 0)) {
			for (String variableId : variableSetInfo.getColumns()) {
				// Each column is checked with its own hidden flag, taken from the set's
				// hidden-column list.
				boolean hidden = variableSetInfo.getHiddenColumns().contains(variableId);
				validateVariableSetField(activityForm, variableId, hidden, variableSetInfo, validationErrors);
			}
			validateVariableSetRecordsEmptiness(activityForm, variableSetInfo, validationErrors);
		}
	}

	private void validateVariableSetField(ActivityForm activityForm, String variableId, boolean hidden,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
		if (doesDataFieldExist(activityForm, variableId)) {
			for (ValdadorFormValidator validator : activityForm.getValidators()) {
				validator.validateVariableSetField(activityForm, variableId, hidden, variableSetInfo, validationErrors);
			}
		}
	}

	/**
	 * Each column variable holds ';'-separated entries, one per row; a row is reported when every
	 * column has an empty entry at that index.
	 */
	private void validateVariableSetRecordsEmptiness(ActivityForm activityForm, VariableSetInfo variableSetInfo,
			ValidationErrors validationErrors) {
		List<String> columns = variableSetInfo.getColumns();
		// Skipped when all columns are empty, since an untouched table would otherwise report its
		// single empty row.
		if (shouldValidateVariableSetRecordsEmptiness(activityForm, columns)) {
			List<String[]> values = buildVariableSetValues(activityForm, columns);
			// The row count comes from the first column's entries.
			String[] sampleValues = values.get(0);

			for (int rowNo = 0; rowNo < sampleValues.length; rowNo++) {
				boolean isRecordEmpty = true;

				for (String[] oneValues : values) {
					// A single non-empty cell makes the row non-empty.
					if (StringUtils.isNotEmpty(oneValues[rowNo])) {
						isRecordEmpty = false;
						break;
					}
				}
				if (isRecordEmpty) {
					String errorMessage = buildVariableSetEmptyRecordMessage(activityForm, variableSetInfo, rowNo);
					validationErrors.addGlobalError(errorMessage);
				}
			}
		}
	}

	/**
	 * Returns true on the first column whose variable has a non-empty value.
	 */
	private boolean shouldValidateVariableSetRecordsEmptiness(ActivityForm activityForm, List<String> columns) {
		Map<String, String> variables = activityForm.getVariables();

		for (String columnId : columns) {
			String variableValue = variables.get(columnId);
			if (StringUtils.isNotEmpty(variableValue)) {
				return true;
			}
		}
		return false;
	}

	private List<String[]> buildVariableSetValues(ActivityForm activityForm, List<String> columns) {
		List<String[]> values = new ArrayList<>();
		Map<String, String> variables = activityForm.getVariables();

		for (String columnId : columns) {
			String value = StringUtils.defaultString(variables.get(columnId));
			// Limit -1 keeps trailing empty entries, so "a;;" gives three rows ("a", "", "")
			// instead of one; a missing variable becomes "" and yields one empty row.
			String[] valueSplit = value.split(";", -1);
			values.add(valueSplit);
		}
		return values;
	}

	private String buildVariableSetEmptyRecordMessage(ActivityForm activityForm, VariableSetInfo variableSetInfo,
			int rowNo) {
		Locale locale = activityForm.getLocale();
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append(formTranslator.translateMessage(locale, "Wiersz_o_numerze"));
		errorMessage.append(" ");

		errorMessage.append("<b>");
		// Rows are shown 1-based, so index 0 appears as 1.
		errorMessage.append(rowNo + 1);
		errorMessage.append("</b>");
		errorMessage.append(" ");

		errorMessage.append(formTranslator.translateMessage(locale, "w_tabelce_dynamicznej"));
		errorMessage.append(" ");

		// Uses the set's title and falls back to its id when the title is empty.
		String variableSetName = StringUtils.isNotEmpty(variableSetInfo.getTitle()) ? variableSetInfo.getTitle()
				: variableSetInfo.getId();
		errorMessage.append("<b>");
		errorMessage.append(variableSetName);
		errorMessage.append("</b>");
		errorMessage.append(" ");

		errorMessage.append(formTranslator.translateMessage(locale, "jest_pusty"));
		errorMessage.append(".");

		return errorMessage.toString();
	}

	private boolean shouldValidateCheckAppendices(ActivityForm activityForm) {
		return BooleanUtils.isTrue(activityForm.getCheckForm());
	}

	private void validateCheckAppendices(ActivityForm activityForm, String extAttrValue,
			ValidationErrors validationErrors) {
		CheckAppendices checkAppendices = buildCheckAppendices(extAttrValue);

		// Both the appendices validator and the builder are looked up in the Spring context on
		// each call instead of being injected.
		CheckAppendicesValidator checkAppendicesValidator = SpringContext
				.getBean(CheckAppendicesValidator.class);
		checkAppendicesValidator.validate(activityForm, checkAppendices, validationErrors);
	}

	private CheckAppendices buildCheckAppendices(String extAttrValue) {
		CheckAppendicesBuilder checkAppendicesBuilder = SpringContext
				.getBean(CheckAppendicesBuilder.class);
		return checkAppendicesBuilder.build(extAttrValue);
	}

	/**
	 * Builds one CustomActivityForm and passes it to every custom validator in definition order. A
	 * failure is confined to its definition: a load or instantiation failure adds a not-found
	 * error, and any other exception is logged and adds a runtime error. The loop then continues
	 * with the next definition.
	 */
	private void invokeCustomValidation(ActivityForm activityForm, ValidationErrors validationErrors) {
		CustomActivityForm customActivityForm = customActivityFormBuilder.build(activityForm);

		for (ClassDefinition definition : activityForm.getCustomValidatorDefinitions()) {
			String classpath = definition.getClasspath();

			try {
				CustomValdadorFormValidator validator = buildCustomValidator(classpath);

				// Without braces, only the validate call is conditional; the parameter table is
				// built only when the validator actually runs.
				if (shouldInvokeCustomValidator(validator, validationErrors))
					validator.validate(customActivityForm, validationErrors,
							buildCustomParametersTable(activityForm, definition));
			} catch (CustomClassNotFoundException exception) {
				String errorMessage = buildCustomValidatorNotFoundErrorMessage(activityForm, classpath);
				validationErrors.addGlobalError(errorMessage);
			} catch (Exception exception) { // NOSONAR
				log.error(exception.getMessage(), exception);

				String errorMessage = buildCustomValidatorRuntimeErrorMessage(activityForm, classpath);
				validationErrors.addGlobalError(errorMessage);
			}
		}
	}

	private CustomValdadorFormValidator buildCustomValidator(String classpath) throws CustomClassNotFoundException {

		try {
			// The class needs a public no-argument constructor and must implement
			// CustomValdadorFormValidator; any failure, including the cast, is logged and rethrown
			// as CustomClassNotFoundException.
			return (CustomValdadorFormValidator) Class.forName(classpath).getConstructor().newInstance();
		} catch (Exception exception) { // NOSONAR
			log.error(exception.getMessage(), exception);
			throw new CustomClassNotFoundException(exception);
		}
	}

	private boolean shouldInvokeCustomValidator(CustomValdadorFormValidator validator,
			ValidationErrors validationErrors) {
		Annotation annotation = validator.getClass().getAnnotation(CUSTOM_VALIDATOR_ANNOTATION);
		if (annotation != null) {
			CustomValidator customValidator = (CustomValidator) annotation;
			return shouldInvokeAnnotatedCustomValidator(customValidator, validationErrors);
		}
		// Unannotated validators always run.
		return true;
	}

	private boolean shouldInvokeAnnotatedCustomValidator(CustomValidator customValidator,
			ValidationErrors validationErrors) {
		// NO_ERRORS validators are skipped when any error already exists, including errors added
		// by earlier custom validators; any value other than ALWAYS or NO_ERRORS skips the
		// validator.
		switch (customValidator.whenToRun()) {
		case ALWAYS:
			return true;
		case NO_ERRORS:
			return !validationErrors.hasErrors();
		default:
			return false;
		}
	}

	private CustomParameter[] buildCustomParametersTable(ActivityForm activityForm, ClassDefinition definition) {
		return customParameterTableBuilder.build(activityForm, definition);
	}

	private String buildCustomValidatorNotFoundErrorMessage(ActivityForm activityForm, String classpath) {
		StringBuffer errorMessage = new StringBuffer();
		// Produces "<translated text>: <classpath>."
		errorMessage.append(formTranslator.translateMessage(activityForm.getLocale(), "Nie_znaleziono_walidatora"));
		errorMessage.append(": ");
		errorMessage.append(classpath);
		errorMessage.append(".");

		return errorMessage.toString();
	}

	private String buildCustomValidatorRuntimeErrorMessage(ActivityForm activityForm, String classpath) {
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append(formTranslator.translateMessage(activityForm.getLocale(), "Blad_wykonania_walidatora"));
		errorMessage.append(": ");
		errorMessage.append(classpath);
		errorMessage.append(".");

		return errorMessage.toString();
	}

	private String buildGlobalError(ActivityForm activityForm) {
		return formTranslator.translateMessage(activityForm.getLocale(), "Wystapil_blad_walidacji_formularza") + ".";
	}
}
