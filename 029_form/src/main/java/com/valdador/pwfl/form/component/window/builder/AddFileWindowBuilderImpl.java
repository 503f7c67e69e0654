/*
 * Builds the non-resizable modal window addFileWindow, with a fixed width, for adding a file that
 * may belong to a document class. The title depends on whether a class is given. The single item
 * is the panel from AddFilePanelBuilder, which receives the same class, possibly null.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.panel.builder.AddFilePanelBuilder;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("addFileWindowBuilder")
public class AddFileWindowBuilderImpl implements AddFileWindowBuilder {

	@Autowired
	private AddFilePanelBuilder addFilePanelBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Window build(ActivityInfo activityInfo, DocumentClass documentClass) {
		Window window = new Window();
		window.setId("addFileWindow");
		window.setWidth(WidthAndHeight.ADD_FILE_WINDOW_WIDTH);
		window.setModal(true);
		window.setResizable(false);
		window.setTitle(buildTitle(activityInfo, documentClass));
		window.setItems(buildItems(activityInfo, documentClass));
		return window;
	}

	/**
	 * Both branches call translateAddFileButtonText with the translated Dodaj_plik message as the
	 * third argument. Only the second argument changes: it is the class name when a class is
	 * given, and the Dodaj_plik key itself when the class is null.
	 */
	private String buildTitle(ActivityInfo activityInfo, DocumentClass documentClass) {
		String defaultButtonName = buildDefaultButtonName(activityInfo);
		if (documentClass != null) {
			return formTranslator.translateAddFileButtonText(activityInfo, documentClass.getName(), defaultButtonName);
		}
		return formTranslator.translateAddFileButtonText(activityInfo, "Dodaj_plik", defaultButtonName);
	}

	/**
	 * Resolves the Dodaj_plik key once for the activity, and that text is handed to either branch
	 * of buildTitle.
	 */
	private String buildDefaultButtonName(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Dodaj_plik");
	}

	private List<Component> buildItems(ActivityInfo activityInfo, DocumentClass documentClass) {
		List<Component> items = new ArrayList<>();
		items.add(buildAddFilePanel(activityInfo, documentClass));
		return items;
	}

	/**
	 * The document class goes through unchanged, so a null class also reaches the panel builder.
	 */
	private FormPanel buildAddFilePanel(ActivityInfo activityInfo, DocumentClass documentClass) {
		return addFilePanelBuilder.build(activityInfo, documentClass);
	}

}
