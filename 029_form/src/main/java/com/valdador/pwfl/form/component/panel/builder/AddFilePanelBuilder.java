/*
 * Declares how a FormPanel is built from an ActivityInfo paired with a DocumentClass.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface AddFilePanelBuilder {

	FormPanel build(ActivityInfo activityInfo, DocumentClass documentClass);
	
}
