/*
 * Contract for building the process map tab panel for an activity.
 */
package com.valdador.pwfl.form.tab.processmap;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface ProcessMapTabBuilder {

	Panel build(ActivityInfo activityInfo);
}
