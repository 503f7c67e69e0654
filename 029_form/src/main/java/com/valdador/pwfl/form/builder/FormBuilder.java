/*
 * Declares how ValdadorForm instances are produced: the live form for an activity, previews built
 * from a template string with optional buttons, and locale-specific error and lock-timeout forms.
 */
package com.valdador.pwfl.form.builder;

import com.valdador.pwfl.form.component.panel.ValdadorForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

public interface FormBuilder {

	ValdadorForm build(ActivityInfo activityInfo);
	
	ValdadorForm buildPreview(ActivityInfo activityInfo, String formTemplate);
	
	ValdadorForm buildPreview(ActivityInfo activityInfo, String formTemplate, boolean showButtons);
	
	ValdadorForm buildError(Locale locale);
	
	ValdadorForm buildLockTimeoutWarning(Locale locale);
}
