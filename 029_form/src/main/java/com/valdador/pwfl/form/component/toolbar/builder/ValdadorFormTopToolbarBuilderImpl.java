/*
 * Builds a top toolbar holding one item, the button that the injected
 * OpenSaveDataSetWindowButtonBuilder produces for the given activity. Each call creates a new
 * Toolbar and item list, so returned toolbars share no list.
 */
package com.valdador.pwfl.form.component.toolbar.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.OpenSaveDataSetWindowButton;
import com.valdador.pwfl.form.component.button.builder.OpenSaveDataSetWindowButtonBuilder;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder
public class ValdadorFormTopToolbarBuilderImpl implements ValdadorFormTopToolbarBuilder {

	@Autowired
	private OpenSaveDataSetWindowButtonBuilder openSaveDataSetWindowButtonBuilder;

	@Override
	public Toolbar build(ActivityInfo activityInfo) {
		Toolbar toolbar = new Toolbar();
		toolbar.setItems(buildItems(activityInfo));
		return toolbar;
	}

	/**
	 * Components appended to this list become extra items on the toolbar.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		items.add(buildOpenSaveDataSetWindowButton(activityInfo));
		return items;
	}

	private OpenSaveDataSetWindowButton buildOpenSaveDataSetWindowButton(ActivityInfo activityInfo) {
		return openSaveDataSetWindowButtonBuilder.build(activityInfo);
	}

}
