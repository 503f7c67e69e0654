/*
 * Builds the frameless form panel for uploading a file to a document class. build sets the panel
 * styling and a VBOX layout, then adds two items in order: a required file field produced by
 * fileFieldBuilder and a hidden text field for the document class id. The upload button from
 * uploadDocumentsButtonBuilder is added only when a document class is given; with a null class the
 * panel has both fields but no buttons, and the hidden field keeps no value.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.UploadDocumentsButton;
import com.valdador.pwfl.form.component.button.builder.UploadDocumentsButtonBuilder;
import com.valdador.pwfl.form.component.field.FileField;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.component.field.builder.FileFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Align;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.DocumentUploadField;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Pack;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.LayoutConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("addFilePanelBuilder")
public class AddFilePanelBuilderImpl implements AddFilePanelBuilder {

	@Autowired
	private FileFieldBuilder fileFieldBuilder;
	@Autowired
	private TextFieldBuilder textFieldBuilder;
	@Autowired
	private UploadDocumentsButtonBuilder uploadDocumentsButtonBuilder;

	@Override
	public FormPanel build(ActivityInfo activityInfo, DocumentClass documentClass) {
		FormPanel panel = new FormPanel();
		panel.setFrame(false);
		panel.setBorder(false);
		panel.setPadding("10 0 0 0");
		panel.setLayout(buildLayoutConfig());
		panel.setButtonAlign(ButtonAlignment.CENTER);
		panel.setItems(buildItems(activityInfo, documentClass));
		if (documentClass != null) {
			panel.setButtons(buildButtons(activityInfo));
		}
		return panel;
	}

	private LayoutConfig buildLayoutConfig() {
		LayoutConfig layoutConfig = new LayoutConfig();
		layoutConfig.setType(Layout.VBOX);
		layoutConfig.setAlign(Align.CENTER);
		layoutConfig.setPack(Pack.START);
		return layoutConfig;
	}

	/**
	 * The file field always precedes the hidden id field, and both are present whether or not a
	 * document class was passed.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo, DocumentClass documentClass) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildFileField(activityInfo));
		items.add(buildDocumentClassIdField(documentClass));
		return items;
	}

	private FileField buildFileField(ActivityInfo activityInfo) {
		FileField field = new FileField();
		// The builder's return value replaces the local variable, so whatever object
		// fileFieldBuilder returns is the one placed in the panel.
		field = fileFieldBuilder.build(field, activityInfo);
		// Set after the builder call, so the field is required regardless of what fileFieldBuilder
		// configured.
		field.setAllowBlank(false);
		return field;
	}

	private TextField buildDocumentClassIdField(DocumentClass documentClass) {
		TextField field = textFieldBuilder.build("");
		// Named after DocumentUploadField.DOCUMENT_CLASS_ID; being hidden, the field only carries
		// the class id, and only when documentClass is not null.
		field.setName(DocumentUploadField.DOCUMENT_CLASS_ID.getName());
		field.setHidden(true);
		if (documentClass != null) {
			field.setValue(documentClass.getId());
		}
		return field;
	}

	private List<Button> buildButtons(ActivityInfo activityInfo) {
		List<Button> buttons = new ArrayList<Button>();
		buttons.add(buildUploadDocumentsButton(activityInfo));
		return buttons;
	}

	private UploadDocumentsButton buildUploadDocumentsButton(ActivityInfo activityInfo) {
		return uploadDocumentsButtonBuilder.build(activityInfo, false);
	}

}
