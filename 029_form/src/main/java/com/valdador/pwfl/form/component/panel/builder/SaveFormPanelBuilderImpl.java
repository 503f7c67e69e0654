/*
 * Builds the bottom area holding a form's save button, in one of two shapes chosen by the
 * activity's UI fragment. For FORM_MOBILE the button is the single item of a plain container with
 * VBOX layout, CENTER pack and STRETCH align; for any other fragment, including null, it sits in
 * the centred buttons bar of a borderless panel with the form-bottom-container class. Both
 * branches get the button from buildSaveFormButton.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.SaveFormButton;
import com.valdador.pwfl.form.component.button.builder.SaveFormButtonBuilder;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.enumeration.Align;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Pack;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.LayoutConfig;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("saveFormPanelBuilder")
public class SaveFormPanelBuilderImpl implements SaveFormPanelBuilder {

	@Autowired
	private SaveFormButtonBuilder saveFormButtonBuilder;

	@Override
	public Component build(ActivityInfo activityInfo, FormTemplate formTemplate) {
		if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
			Container container = new Container();

			LayoutConfig layoutConfig = new LayoutConfig();
			layoutConfig.setType(Layout.VBOX);
			layoutConfig.setPack(Pack.CENTER);
			layoutConfig.setAlign(Align.STRETCH);
			container.setLayout(layoutConfig);
			// Collections.singletonList gives a fixed one-element list, so no further items can be
			// added to this container's list.
			container.setItems(Collections.singletonList(buildSaveFormButton(activityInfo, formTemplate)));
			return container;
		} else {
			Panel panel = new Panel();
			panel.setBorder(false);
			panel.setCls("form-bottom-container");
			panel.setButtonAlign(ButtonAlignment.CENTER);
			panel.setButtons(buildButtons(activityInfo, formTemplate));
			return panel;
		}
	}

	private List<Button> buildButtons(ActivityInfo activityInfo, FormTemplate formTemplate) {
		List<Button> buttons = new ArrayList<Button>();
		buttons.add(buildSaveFormButton(activityInfo, formTemplate));
		return buttons;
	}

	private SaveFormButton buildSaveFormButton(ActivityInfo activityInfo, FormTemplate formTemplate) {
		SaveFormButton button = saveFormButtonBuilder.build(activityInfo, formTemplate);
		// The CSS class is set after saveFormButtonBuilder returns, so it overrides any class set
		// by the builder and applies in both layouts.
		button.setCls("form-save-button");
		return button;
	}

}
