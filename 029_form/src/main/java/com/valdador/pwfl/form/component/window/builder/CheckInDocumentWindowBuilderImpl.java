/*
 * Builds the modal check-in window from a Locale alone, not from an ActivityInfo. The window has a
 * fixed width, is not resizable, has no shadow, and carries a translated title. Its borderless,
 * frameless panel holds a required file field, a description text field and a comment text area,
 * each anchored to full width, and a single centred check-in button from its builder. The
 * description and comment fields are named after DocumentUploadField entries, so their values are
 * submitted under those names.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.documents.CheckInDocumentButton;
import com.valdador.pwfl.form.component.documents.builder.CheckInDocumentButtonBuilder;
import com.valdador.pwfl.form.component.field.FileField;
import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.component.field.builder.FileFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.window.CheckInDocumentWindow;
import com.valdador.pwfl.form.constant.Length;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.DocumentUploadField;
import com.valdador.pwfl.form.util.enumeration.MessageTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder(value = "checkInDocumentWindowBuilder")
public class CheckInDocumentWindowBuilderImpl implements CheckInDocumentWindowBuilder {

	@Autowired
	private FileFieldBuilder fileFieldBuilder;

	@Autowired
	private TextFieldBuilder textFieldBuilder;

	@Autowired
	private CheckInDocumentButtonBuilder checkInDocumentButtonBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public CheckInDocumentWindow build(Locale locale) {
		CheckInDocumentWindow window = new CheckInDocumentWindow();
		window.setWidth(WidthAndHeight.CHECK_IN_DOCUMENT_WINDOW_WIDTH);
		window.setModal(true);
		window.setResizable(false);
		window.setShadow(false);
		window.setIconCls("dvnt-icon-folder-note");
		window.setTitle(buildTitle(locale));
		window.setItems(buildItems(locale));
		return window;
	}

	private String buildTitle(Locale locale) {
		return formTranslator.translateMessage(locale, "Wysylanie_zmian");
	}

	private List<Component> buildItems(Locale locale) {
		List<Component> items = new ArrayList<>();
		items.add(buildPanel(locale));
		return items;
	}

	/**
	 * Frame and border are both off, and the panel gets its own CSS class. The check-in button
	 * sits centred in the panel's button list.
	 */
	private FormPanel buildPanel(Locale locale) {
		FormPanel panel = new FormPanel();
		panel.setFrame(false);
		panel.setBorder(false);
		panel.setCls("form-document-checkin-panel");
		panel.setButtonAlign(ButtonAlignment.CENTER);
		panel.setItems(buildPanelItems(locale));
		panel.setButtons(buildPanelButtons(locale));
		return panel;
	}

	/**
	 * Order sets display order: file, then description, then comment.
	 */
	private List<Component> buildPanelItems(Locale locale) {
		List<Component> items = new ArrayList<>();
		items.add(buildFileField(locale));
		items.add(buildFileDescriptionItem(locale));
		items.add(buildCommentItem(locale));
		return items;
	}

	/**
	 * The width the builder set is reset to null so that the 100% anchor alone sizes the field.
	 * The field may not be blank, and the translated Wybierz_plik text is its blank message.
	 */
	private FileField buildFileField(Locale locale) {
		FileField field = fileFieldBuilder.build(locale);
		field.setWidth(null);
		field.setAnchor("100%");
		field.setAllowBlank(false);
		field.setBlankText(buildFileFieldBlankText(locale));
		return field;
	}

	private String buildFileFieldBlankText(Locale locale) {
		return formTranslator.translateMessage(locale, "Wybierz_plik");
	}

	/**
	 * Uses the same null width and full-width anchor as the file field. The name comes from
	 * DocumentUploadField.DESCRIPTION, so the text is submitted under that name.
	 */
	private TextField buildFileDescriptionItem(Locale locale) {
		TextField field = textFieldBuilder.build(buildFileDescriptionItemText(locale));
		field.setWidth(null);
		field.setAnchor("100%");
		field.setName(DocumentUploadField.DESCRIPTION.getName());
		return field;
	}

	private String buildFileDescriptionItemText(Locale locale) {
		return formTranslator.translateMessage(locale, "Opis_pliku");
	}

	/**
	 * Built directly instead of through a builder, so it sets everything itself: label width, an
	 * empty label separator, messages at the side, a length limit of
	 * Length.FILE_COMMENT_MAX_LENGTH, and a translated over-length message. It is named from
	 * DocumentUploadField.COMMENT.
	 */
	private TextArea buildCommentItem(Locale locale) {
		TextArea field = new TextArea();
		field.setAnchor("100%");
		field.setHeight(WidthAndHeight.FILE_COMMENT_HEIGHT);
		field.setName(DocumentUploadField.COMMENT.getName());
		field.setFieldLabel(buildCommentItemText(locale));
		field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
		field.setLabelSeparator("");
		field.setMsgTarget(MessageTarget.SIDE);
		field.setMaxLength(Length.FILE_COMMENT_MAX_LENGTH);
		field.setMaxLengthText(buildCommentItemMaxLengthText(locale));
		return field;
	}

	private String buildCommentItemText(Locale locale) {
		return formTranslator.translateMessage(locale, "Komentarz");
	}

	/**
	 * Appends a space and the literal placeholder {0} after the translated text. For a translation
	 * X, the message becomes "X {0}".
	 */
	private String buildCommentItemMaxLengthText(Locale locale) {
		return formTranslator.translateMessage(locale, "Maksymalna_dlugosc_pola_wynosi") + " {0}";
	}

	/**
	 * A one-button list, so check-in is the only action offered in the panel.
	 */
	private List<Button> buildPanelButtons(Locale locale) {
		List<Button> buttons = new ArrayList<>();
		buttons.add(buildCheckInDocumentButton(locale));
		return buttons;
	}

	/**
	 * Passes the locale through, so the button is built from the same locale as the rest of the
	 * window.
	 */
	private CheckInDocumentButton buildCheckInDocumentButton(Locale locale) {
		return checkInDocumentButtonBuilder.build(locale);
	}

}
