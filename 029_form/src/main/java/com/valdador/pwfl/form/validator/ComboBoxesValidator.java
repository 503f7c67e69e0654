/*
 * Runs each ValdadorFormValidator attached to an ActivityForm, but only against the form's
 * list-box and data-chooser variables. validate walks the form's extended attributes in order.
 * Update and hidden variable attributes go to validateFormField. Each variable-set attribute is
 * expanded through VariableSetInfoBuilder into its columns, and those columns go to
 * validateVariableSetField. shouldValidate is the one type filter both paths share, so variables
 * of other types never reach the delegated validators. Collected errors are logged and the error
 * cells are copied back onto the form, while any exception becomes one translated global error.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetErrorCell;
import com.valdador.pwfl.form.util.object.VariableSetInfo;
import com.valdador.pwfl.form.util.object.builder.VariableSetInfoBuilder;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

/**
 * Runs the form's own ValdadorFormValidators, but only for list-box and data-chooser fields. This
 * applies to plain form fields and to variable-set columns alike.
 */
@Component("comboBoxesValidator")
public class ComboBoxesValidator implements Validator {

	public static final Logger log = Logger.getLogger(ComboBoxesValidator.class);

	@Autowired
	private VariableSetInfoBuilder variableSetInfoBuilder;
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public boolean supports(Class<?> clazz) {
		return ActivityForm.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		ActivityForm activityForm = (ActivityForm) target;
		ValidationErrors validationErrors = new ValidationErrors(errors);
		// Counts only VARIABLE_SET attributes, so the builder gets each set's position among sets:
		// for attributes UPDATE, VARIABLE_SET, HIDDEN, VARIABLE_SET the two sets get 0 and 1.
		int variableSetNo = 0;
		try {
			for (String[] extAttr : activityForm.getExtAttrs()) {
				String extAttrName = extAttr[0];
				String extAttrValue = extAttr[1];
				// Each extAttr is read as a name/value pair, and names that map to any other
				// attribute fall through the default branch untouched.
				switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
					case VariableToProcess_UPDATE:
						validateFormField(activityForm, extAttrValue, false, validationErrors);
						break;
					case VariableToProcess_HIDDEN:
						validateFormField(activityForm, extAttrValue, true, validationErrors);
						break;
					case VARIABLE_SET:
						validateVariableSet(activityForm, extAttrValue, variableSetNo, validationErrors);
						variableSetNo++;
						break;
					default:
						break;
				}
			}
			// Logs every ObjectError held by the Spring Errors object, which can include errors
			// that were added before this validator ran.
			if (validationErrors.hasErrors()) {
				for(ObjectError error : errors.getAllErrors()) {
					log.error(error.getDefaultMessage());
				}
			}
			for (VariableSetErrorCell errorCell : validationErrors.getErrorCells()) {
				log.error(errorCell.getMessage());
			}
			// Reached only when no exception was thrown, so a failed pass leaves the form's error
			// cells unset by this call.
			activityForm.setErrorCells(validationErrors.getErrorCells());
		} catch (Exception exception) {
			log.error(exception.getMessage(), exception);
			validationErrors.addGlobalError(buildGlobalError(activityForm));
		}
	}

	private void validateFormField(ActivityForm activityForm, String extAttrValue, boolean hidden,
			ValidationErrors validationErrors) {
		String variableId = getVariableIdFromExtAttrValue(extAttrValue);
		DataField dataField = activityForm.getDataFields().getDataField(variableId);
		if (shouldValidate(dataField)) {
			for (ValdadorFormValidator validator : activityForm.getValidators()) {
				validator.validateFormField(activityForm, variableId, hidden, validationErrors);
			}
		}
	}

	/**
	 * Takes the text before the first newline as the variable id: "total\nextra" gives "total",
	 * and a value with no newline is returned whole.
	 */
	private String getVariableIdFromExtAttrValue(String extAttrValue) {
		String[] extAttrSplit = extAttrValue.split("\n");
		return extAttrSplit[0];
	}

	/**
	 * Only the data-chooser type and the five list-box variants return true, and every other
	 * variable type returns false.
	 */
	private boolean shouldValidate(DataField dataField) {
		switch (VariableType.getVariableType(dataField)) {
			case DATA_CHOOSER:
			case LISTBOX:
			case LISTBOX_NO_FILTER:
			case LISTBOX_NO_LAZY:
			case LISTBOX_NO_FILTER_NO_LAZY:
			case LISTBOX_NO_LAZY_NO_FILTER:
				return true;
			default:
				return false;
		}
	}

	private void validateVariableSet(ActivityForm activityForm, String extAttrValue, int variableSetNo,
			ValidationErrors validationErrors) {
		VariableSetInfo variableSetInfo = variableSetInfoBuilder.build(activityForm,
				extAttrValue, variableSetNo);
		for (String variableId : variableSetInfo.getColumns()) {
			DataField dataField = activityForm.getDataFields().getDataField(variableId);
			if (shouldValidate(dataField)) {
				// A column counts as hidden only when the set's hidden-column list contains its
				// variable id.
				boolean hidden = variableSetInfo.getHiddenColumns().contains(variableId);
				validateVariableSetField(activityForm, variableId, hidden, variableSetInfo, validationErrors);
			}
		}
	}

	private void validateVariableSetField(ActivityForm activityForm, String variableId, boolean hidden,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
		for (ValdadorFormValidator validator : activityForm.getValidators()) {
			validator.validateVariableSetField(activityForm, variableId, hidden, variableSetInfo, validationErrors);
		}
	}

	private String buildGlobalError(ActivityForm activityForm) {
		return formTranslator.translateMessage(activityForm.getLocale(), "Wystapil_blad_walidacji_formularza") + ".";
	}

}
