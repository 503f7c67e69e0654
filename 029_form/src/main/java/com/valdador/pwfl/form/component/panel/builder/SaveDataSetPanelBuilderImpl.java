/*
 * Builds the framed form for saving a data set: a required name field, a default-flag checkbox and
 * a description text area, followed by one centred save button from saveDataSetButtonBuilder.
 * Every visible text is translated through formTranslator for the activity, and the three field
 * names come from the constants below. The name and description fields share the same max-length
 * message, while each takes its own length limit from Length.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.SaveDataSetButton;
import com.valdador.pwfl.form.component.button.builder.SaveDataSetButtonBuilder;
import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.component.field.builder.CheckboxBuilder;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.constant.Length;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.MessageTarget;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder
public class SaveDataSetPanelBuilderImpl implements SaveDataSetPanelBuilder {

	/**
	 * These strings become the names of the three inputs, so renaming one changes the name under
	 * which that input appears in the form.
	 */
	private static final String NAME_COLUMN_NAME = "name";
	private static final String IS_DEFAULT_FIELD_NAME = "isDefault";
	private static final String DESCRIPTION_FIELD_NAME = "description";

	@Autowired
	private TextFieldBuilder textFieldBuilder;
	@Autowired
	private CheckboxBuilder checkboxBuilder;
	@Autowired
	private SaveDataSetButtonBuilder saveDataSetButtonBuilder;
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public FormPanel build(ActivityInfo activityInfo) {
		FormPanel panel = new FormPanel();
		panel.setFrame(true);
		panel.setButtonAlign(ButtonAlignment.CENTER);
		panel.setItems(buildItems(activityInfo));
		panel.setButtons(buildButtons(activityInfo));
		return panel;
	}

	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildNameField(activityInfo));
		items.add(buildIsDefaultField(activityInfo));
		items.add(buildDescriptionField(activityInfo));
		return items;
	}

	private TextField buildNameField(ActivityInfo activityInfo) {
		TextField field = this.textFieldBuilder.build(buildNameFieldLabel(activityInfo));
		field.setAnchor("100%");
		field.setName(NAME_COLUMN_NAME);
		// Blank input is rejected with the translated required message, and input longer than
		// DATA_SET_NAME_MAX_LENGTH with the max-length message.
		field.setAllowBlank(false);
		field.setBlankText(buildBlankText(activityInfo));
		field.setMaxLength(Length.DATA_SET_NAME_MAX_LENGTH);
		field.setMaxLengthText(buildMaxLengthText(activityInfo));
		return field;
	}

	private String buildNameFieldLabel(ActivityInfo activityInfo) {
		// Example: if "Nazwa" translates to Name, the label becomes Name <span
		// class='form-field-required-sign'>*</span>, that is the text, a space and an asterisk
		// wrapped in the required-sign CSS class.
		StringBuffer label = new StringBuffer();
		label.append(this.formTranslator.translateMessage(activityInfo, "Nazwa"));
		label.append(" ");
		label.append("<span class='");
		label.append("form-field-required-sign");
		label.append("'>");
		label.append("*");
		label.append("</span>");
		return label.toString();
	}

	private String buildBlankText(ActivityInfo activityInfo) {
		return this.formTranslator.translateMessage(activityInfo, "To_pole_jest_wymagane");
	}

	private String buildMaxLengthText(ActivityInfo activityInfo) {
		// The literal " {0}" is appended unformatted and nothing here fills it, so a translation
		// such as "Max length is" yields "Max length is {0}".
		return this.formTranslator.translateMessage(activityInfo, "Maksymalna_dlugosc_pola_wynosi") + " {0}";
	}

	private Checkbox buildIsDefaultField(ActivityInfo activityInfo) {
		// Only the translated label and the name are set here; the rest of the checkbox comes from
		// checkboxBuilder.
		Checkbox field = this.checkboxBuilder.build(this.formTranslator.translateMessage(activityInfo, "Domyslny"));
		field.setName(IS_DEFAULT_FIELD_NAME);
		return field;
	}

	/**
	 * Unlike the name field, the description is built directly rather than through
	 * textFieldBuilder and sets no allowBlank, so its label, label width, empty separator and side
	 * message target are all configured here.
	 */
	private TextArea buildDescriptionField(ActivityInfo activityInfo) {
		TextArea field = new TextArea();
		field.setAnchor("100%");
		field.setHeight(WidthAndHeight.DATA_SET_DESCRIPTION_HEIGHT);
		field.setName(DESCRIPTION_FIELD_NAME);
		field.setFieldLabel(buildDescriptionFieldLabel(activityInfo));
		field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
		field.setLabelSeparator("");
		field.setMsgTarget(MessageTarget.SIDE);
		field.setMaxLength(Length.DATA_SET_DESCRIPTION_MAX_LENGTH);
		field.setMaxLengthText(buildMaxLengthText(activityInfo));
		return field;
	}

	private String buildDescriptionFieldLabel(ActivityInfo activityInfo) {
		return this.formTranslator.translateMessage(activityInfo, "Opis");
	}

	private List<Button> buildButtons(ActivityInfo activityInfo) {
		List<Button> buttons = new ArrayList<Button>();
		buttons.add(buildSaveDataSetButton(activityInfo));
		return buttons;
	}

	private SaveDataSetButton buildSaveDataSetButton(ActivityInfo activityInfo) {
		return this.saveDataSetButtonBuilder.build(activityInfo);
	}

}
