/*
 * Contract for producing splitters, either from the activity alone or also from a form template
 * and a width.
 */
package com.valdador.pwfl.form.component.splitter.builder;

import com.valdador.pwfl.form.component.splitter.Splitter;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface SplitterBuilder {

	Splitter build(ActivityInfo activityInfo);

	Splitter build(ActivityInfo activityInfo, FormTemplate formTemplate, int width);

}
