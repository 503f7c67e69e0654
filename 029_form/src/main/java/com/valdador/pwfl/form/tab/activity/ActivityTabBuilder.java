/*
 * Contract for building a Panel from an ActivityInfo, in a normal or a preview form, each
 * optionally shaped by a FormTemplate.
 */
package com.valdador.pwfl.form.tab.activity;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface ActivityTabBuilder {
	Panel build(ActivityInfo ai);
	Panel build(ActivityInfo ai, FormTemplate template);
	Panel buildPreview(ActivityInfo ai);
	Panel buildPreview(ActivityInfo ai, FormTemplate template);
}
