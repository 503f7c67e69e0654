/*
 * Declares two ways to build a TabPanel from an ActivityInfo: one from the activity alone, and one
 * that also takes a FormTemplate.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.panel.TabPanel;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface FormTabPanelBuilder {
	
	TabPanel build(ActivityInfo activityInfo);
	
	TabPanel build(ActivityInfo activityInfo, FormTemplate formTemplate);

}
