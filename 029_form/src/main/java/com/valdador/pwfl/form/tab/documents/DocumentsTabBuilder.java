/*
 * Declares the contract for building the documents tab panel for an activity.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface DocumentsTabBuilder {

    Panel build(ActivityInfo activityInfo);
}
