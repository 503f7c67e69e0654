/*
 * Contract for creating one Tool for a documents view tab panel from the given ActivityInfo.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface DocumentsViewTabPanelToolBuilder {

	Tool build(ActivityInfo activityInfo);
}
