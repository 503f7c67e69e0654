/*
 * Contract for creating a documents view tab Panel from an ActivityInfo.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface DocumentsViewTabPanelBuilder {

	Panel build(ActivityInfo activityInfo);

	/**
	 * Overload that also takes a FormTemplate along with the activity info.
	 */
	Panel build(ActivityInfo activityInfo, FormTemplate formTemplate);
}
