/*
 * Builds the modal window for adding a document from a template. It uses the same Dodaj_dokument
 * title key as the archive window, and its single item is the panel from FromTemplateTabBuilder.
 * Width, shadow and id are not set here.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.tab.documents.FromTemplateTabBuilder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("addDocumentFromTemplateFormWindowBuilder")
public class AddDocumentFromTemplateFormWindowBuilderImpl implements AddDocumentFormWindowBuilder {

	@Autowired
	private FromTemplateTabBuilder fromTemplateTabBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Window build(ActivityInfo activityInfo) {
		Window window = new Window();
		window.setModal(true);
		window.setTitle(buildTitle(activityInfo));
		window.setItems(buildItems(activityInfo));
		return window;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Dodaj_dokument");
	}

	/**
	 * One-item list: the template tab's form panel.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		items.add(buildFormPanel(activityInfo));
		return items;
	}

	private FormPanel buildFormPanel(ActivityInfo activityInfo) {
		return fromTemplateTabBuilder.build(activityInfo);
	}

}
