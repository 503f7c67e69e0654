/*
 * Builds the modal window for adding documents from disc. It has a fixed width constant, the id
 * AddDocumentFromDiscFormWindow, and a title translated from the Dodaj_dokumenty key. Its only
 * item is the panel built by FromDiscTabBuilder.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.tab.documents.FromDiscTabBuilder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("addDocumentFromDiscFormWindowBuilder")
public class AddDocumentFromDiscFormWindowBuilderImpl implements AddDocumentFormWindowBuilder {

	@Autowired
	private FromDiscTabBuilder fromDiscTabBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Window build(ActivityInfo activityInfo) {
		Window window = new Window();
		window.setModal(true);
		window.setWidth(WidthAndHeight.ADD_DOCUMENT_FROM_DISC_WINDOW_WIDTH);
		window.setTitle(buildTitle(activityInfo));
		window.setItems(buildItems(activityInfo));
		// The fixed id is set after the items, so every window this builder returns carries the
		// same id.
		window.setId("AddDocumentFromDiscFormWindow");
		return window;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Dodaj_dokumenty");
	}

	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		items.add(buildFormPanel(activityInfo));
		return items;
	}

	/**
	 * Passes true as the tab builder's second argument. The archive and template windows call
	 * their tab builders with the activity alone.
	 */
	private FormPanel buildFormPanel(ActivityInfo activityInfo) {
		return fromDiscTabBuilder.build(activityInfo, true);
	}

}
