/*
 * Contract for building the history tab panel from an activity's details.
 */
package com.valdador.pwfl.form.tab.history;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface HistoryTabBuilder {

	Panel build(ActivityInfo activityInfo);
}
