package com.valdador.pwfl.form.history;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Declares building a Panel for an activity, either from the activity alone or with a
 * caller-supplied FormTemplate.
 */
public interface ActivityHistoryBuilder {

	Panel build(ActivityInfo activityInfo);

	Panel build(ActivityInfo activityInfo, FormTemplate formTemplate);

}
