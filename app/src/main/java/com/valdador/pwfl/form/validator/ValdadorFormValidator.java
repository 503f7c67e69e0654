package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetInfo;

/**
 * A built-in check of a submitted form: ActivityFormValidator runs it on every form field and on
 * every column of every variable set, and it reports what it finds into the validation errors.
 */
public interface ValdadorFormValidator {

	void validateFormField(ActivityForm activityForm, String variableId, boolean hidden,
			ValidationErrors validationErrors);

	void validateVariableSetField(ActivityForm activityForm, String variableId, boolean hidden,
			VariableSetInfo variableSetInfo, ValidationErrors validationErrors);

}
