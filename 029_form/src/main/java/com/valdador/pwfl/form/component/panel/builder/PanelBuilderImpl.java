/*
 * Copies size settings from a template item onto a panel and returns that same panel. Width and
 * height are each applied only when set, and applying a width clears the column width.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.Size;

@Builder("panelBuilder")
public class PanelBuilderImpl implements PanelBuilder {
	
	@Override
	public Panel applyFormTemplate(Panel panel, Item templateItem) {
		Size itemSize = templateItem.getSize();
		// A missing Size leaves the panel unchanged.
		if (itemSize != null) {
			panel = applyFormTemplateWidth(panel, itemSize);
			panel = applyFormTemplateHeight(panel, itemSize);
		}
		return panel;
	}
	
	private Panel applyFormTemplateWidth(Panel panel, Size itemSize) {
		if (itemSize.getWidth() != null) {
			panel.setWidth(itemSize.getWidth());
			// An explicit width takes over from any column width, so the column width is cleared.
			panel.setColumnWidth(null);
		}
		return panel;
	}
	
	private Panel applyFormTemplateHeight(Panel panel, Size itemSize) {
		if (itemSize.getHeight() != null) {
			panel.setHeight(itemSize.getHeight());
		}
		return panel;
	}
	
}
