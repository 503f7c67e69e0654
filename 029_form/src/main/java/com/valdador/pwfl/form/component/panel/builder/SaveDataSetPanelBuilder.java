/*
 * Declares the contract for building a FormPanel from an ActivityInfo alone.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface SaveDataSetPanelBuilder {

	FormPanel build(ActivityInfo activityInfo);
	
}
