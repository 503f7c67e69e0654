/*
 * Contract for building the save component of a form from activity info and a form template.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface SaveFormPanelBuilder {

	Component build(ActivityInfo activityInfo, FormTemplate formTemplate);

}
