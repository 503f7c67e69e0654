/*
 * Declares how a template item's settings are applied onto an existing Panel.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.template.Item;

public interface PanelBuilder {

	Panel applyFormTemplate(Panel panel, Item templateItem);
	
}
