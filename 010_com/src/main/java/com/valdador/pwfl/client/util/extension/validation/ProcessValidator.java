/*
 * Dispatches validation of a task form to a validator chosen by the form's activity definition id.
 * Subclasses supply the map from that id to a validator class, built once per instance; each
 * validate call creates a fresh validator of the mapped class and passes form, errors and
 * parameters through unchanged.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

import jxl.common.Logger;

public abstract class ProcessValidator {
	
	private static Logger logger = Logger.getLogger(ProcessValidator.class);
	protected Map<String, Class<? extends CustomValdadorFormValidator>> activities;
	
	public ProcessValidator() {
		// activities() runs inside this constructor, before any subclass field initializer or
		// constructor body, so an implementation cannot rely on subclass fields.
		activities = activities();
	}
	
	protected abstract Map<String, Class<? extends CustomValdadorFormValidator>> activities();
	
	
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter ...parameters){
		
		CustomValdadorFormValidator validator = null;
		try {
			// An unmapped id gives null here, so newInstance throws; that and any instantiation
			// failure is only logged, leaving validator null so this call adds no error.
			validator = activities.get(form.getActivityDefId()).newInstance();
		} catch (Exception e) {
			logger.error("Nie znaleziono walidatora dla tego zadania");
			e.printStackTrace();
		}
		if (validator != null) validator.validate(form, errors, parameters);
		
	}

	
		
}
