/*
 * Contract for checking that a form's process holds a document of each required class, reporting
 * any gaps as errors.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.CheckAppendices;
import com.valdador.pwfl.form.util.object.ValidationErrors;

public interface CheckAppendicesValidator {

	void validate(ActivityForm activityForm, CheckAppendices checkAppendices,
			ValidationErrors validationErrors);
}
