/*
 * Builds a data chooser shown as a text area next to a trigger button. A chooser definition is
 * made from the activity's extended attributes and the data field, and the window data chooser
 * builder applies the common chooser setup with it. Then the text area and the button are put in a
 * horizontal box, and finally the container's own id, layout and submit flag are set. The
 * container takes the data field id, so the inner text area gets the suffix "_textarea" to keep
 * the two ids apart.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.component.field.TextAreaDataChooser;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.DataChooserDefinition;
import com.valdador.pwfl.form.util.object.LayoutConfig;
import com.valdador.pwfl.form.util.object.builder.DataChooserDefinitionBuilder;

import java.util.Arrays;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("textAreaDataChooserBuilder")
public class TextAreaDataChooserBuilderImpl implements TextAreaDataChooserBuilder {
	
	@Autowired
	private TextAreaBuilder textAreaBuilder;
	@Autowired
	private WindowDataChooserBuilder windowDataChooserBuilder;
	@Autowired
	private DataChooserDefinitionBuilder dataChooserDefinitionBuilder;

	@Override
	public TextAreaDataChooser build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		DataChooserDefinition definition = dataChooserDefinitionBuilder.build(activityInfo, activityInfo.getExtAttrs(), dataField);
		TextAreaDataChooser field = new TextAreaDataChooser();
		// Set before the shared setup, so that setup can see or override the hidden flag.
		field.setHidden(hidden);
		field = windowDataChooserBuilder.buildBaseWindowDataChooser(field, activityInfo, dataField, definition); 
		buildItems(field, activityInfo, dataField);	
		// This runs last, so the id, submit flag, layout and cleared trigger class set here
		// override anything the shared chooser setup put on those properties.
		buildField(field, dataField);			
		return field;
	}
	
	private void buildField(TextAreaDataChooser field, DataField dataField) {	
		field.setId(dataField.getId());
		field.setSubmitValue(true);
		field.setLayout(buildLayout());
		// The separate button item built in buildItems stands in the layout where a trigger would
		// be.
		field.setTriggerCls(null);
	}
	
	private LayoutConfig buildLayout() {
		LayoutConfig layoutConfig = new LayoutConfig();
		layoutConfig.setType(Layout.HBOX);
		return layoutConfig;
	}
	
	private void buildItems(TextAreaDataChooser field, ActivityInfo activityInfo, DataField dataField) {
		// The inner text area is always built visible; hiding is controlled only by the
		// container's hidden flag.
		TextArea textArea = buildTextArea(activityInfo, dataField, false);
		Button button = buildTriggerButton();
		field.setItems(Arrays.asList(textArea, button));
		// The container shows the label the text area builder produced, so the label appears once
		// for the pair.
		field.setFieldLabel(textArea.getFieldLabel());
	}
	
	private TextArea buildTextArea(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		TextArea textArea = new TextArea();
		textArea = textAreaBuilder.build(textArea, activityInfo, dataField, hidden);
		textArea.setFormField(true);
		// Example: a text area with id "notes" becomes "notes_textarea".
		textArea.setId(textArea.getId() + "_textarea");
		textArea.setCls(buildTextAreaCls());		
		return textArea;
	}
	
	private String buildTextAreaCls() {
		StringBuffer cls = new StringBuffer();
		cls.append("form-field");
		cls.append(" ");
		cls.append("form-textarea");
		cls.append(" ");
		cls.append("textarea-datachooser-field");
		return cls.toString();
	}
	
	/**
	 * The right margin of 10 keeps a gap after the button.
	 */
	private Button buildTriggerButton() {
		Button button = new Button();
		CSSStyle style = new CSSStyle();
		style.setMarginRight(10);
		button.setStyle(style);
		button.setIconCls("form-window-textarea-datachooser-trigger");
		button.setScale("small");
		return button;
	}	

}
