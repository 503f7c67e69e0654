/*
 * Contract for building the info tab panel for an activity.
 */
package com.valdador.pwfl.form.tab.info;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface InfoTabBuilder {

	Panel build(ActivityInfo activityInfo);
}
