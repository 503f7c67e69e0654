/*
 * Builds the modal window for adding a document from the archive. Its title is translated from the
 * Dodaj_dokument key for the activity, and its only item is the form panel from
 * FromArchiveTabBuilder. The shadow is turned off, and no width or id is set, unlike the disc
 * variant.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.tab.documents.FromArchiveTabBuilder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("addDocumentFromArchiveFormWindowBuilder")
public class AddDocumentFromArchiveFormWindowBuilderImpl implements AddDocumentFormWindowBuilder {

	@Autowired
	private FromArchiveTabBuilder fromArchiveTabBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Window build(ActivityInfo activityInfo) {
		Window window = new Window();
		window.setModal(true);
		window.setTitle(buildTitle(activityInfo));
		window.setShadow(false);
		window.setItems(buildItems(activityInfo));
		return window;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Dodaj_dokument");
	}

	/**
	 * A fresh list holding exactly one item, the archive tab's form panel.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		items.add(buildFormPanel(activityInfo));
		return items;
	}

	/**
	 * The panel's content is left entirely to FromArchiveTabBuilder, which receives the same
	 * activity.
	 */
	private FormPanel buildFormPanel(ActivityInfo activityInfo) {
		return fromArchiveTabBuilder.build(activityInfo);
	}

}
