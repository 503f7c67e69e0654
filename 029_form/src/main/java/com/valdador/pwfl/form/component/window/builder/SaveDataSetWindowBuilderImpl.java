/*
 * Builds a modal, fixed-width window around the save-data-set form panel. The same ActivityInfo
 * goes both to the FormTranslator, for a title from a fixed message key, and to the injected
 * SaveDataSetPanelBuilder, whose panel becomes the window's only item.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.panel.builder.SaveDataSetPanelBuilder;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder
public class SaveDataSetWindowBuilderImpl implements SaveDataSetWindowBuilder {
	
	@Autowired
	private SaveDataSetPanelBuilder saveDataSetPanelBuilder;
	
	@Autowired
	private FormTranslator formTranslator;
	
	@Override
	public Window build(ActivityInfo activityInfo) {
		Window window = new Window();
		window.setWidth(WidthAndHeight.SAVE_DATA_SET_WINDOW_WIDTH);
		window.setModal(true);
		window.setIconCls("dvnt-icon-windows");
		window.setTitle(buildTitle(activityInfo));
		// The items list is built after the title, but each step depends only on activityInfo, so
		// the order of these setters carries no rule.
		window.setItems(buildItems(activityInfo));
		return window;
	}
	
	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(
			activityInfo, "Kreator_zestawu_danych");
	}

	/**
	 * Returns a fresh ArrayList with exactly one entry; a null panel from the builder would still
	 * be added as a null element.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildSaveDataSetPanel(activityInfo));
		return items;
	}
	
	private FormPanel buildSaveDataSetPanel(ActivityInfo activityInfo) {
		return saveDataSetPanelBuilder.build(activityInfo);
	}
}
