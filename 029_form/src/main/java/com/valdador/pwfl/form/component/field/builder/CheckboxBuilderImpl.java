package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.TextAlignment;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

@Builder("checkboxBuilder")
public class CheckboxBuilderImpl implements CheckboxBuilder {

	/**
	 * Provides building appropriate Ext JS simple Checkbox instance from custom parameters.
	 * @param label label describing the checkbox
	 * @return Checkbox instance
	 */
	@Override
	public Checkbox build(String label) {
		
		Checkbox field = new Checkbox();
		field.setFieldLabel(label);
		field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
		// An empty separator means no character is appended after the label text.
		field.setLabelSeparator("");
		field.setLabelStyle(buildLabelStyle());
		field.setWidth(buildWidth());
		field.setInputValue(FormBuilderConstants.TRUE);
		return field;
	}
	
	/**
	 * Returns style of the label of generated field.
	 * @return field style
	 */
	private String buildLabelStyle() {
		
		CSSStyle style = new CSSStyle();
		style.setTextAlign(TextAlignment.LEFT.getName());
		return style.toString();
	}
	
	/**
	 * Returns width of generated field.
	 * @return field width
	 */
	private Integer buildWidth() {
		
		// The width covers the label plus the input, so the box is not squeezed by its label.
		return WidthAndHeight.DEFAULT_LABEL_WIDTH + WidthAndHeight.DEFAULT_FIELD_WIDTH;
	}
	
	/**
	 * Provides building appropriate Ext JS simple Checkbox instance. 
	 * Uses Boolean values as checkbox values.
	 * @param dataField FES data field
	 * @param currentValue name and value of the checkbox element
	 * @param itemNo position of checkbox field among all processed data fields
	 * @return Checkbox instance
	 */
	@Override
	public Checkbox build(DataField dataField, Boolean currentValue, int itemNo) {
		
		Checkbox field = buildBase(dataField, currentValue, itemNo);
		// The Boolean variant submits FALSE when unchecked.
		field.setUncheckedValue(FormBuilderConstants.FALSE);
		return field;
	}
	
	/**
	 * Provides building appropriate Ext JS simple Checkbox instance. 
	 * Uses String values as checkbox values.
	 * @param dataField FES data field
	 * @param currentValue name and value of the checkbox element
	 * @param itemNo position of checkbox field among all processed data fields
	 * @return Checkbox instance
	 */
	@Override
	public Checkbox build(DataField dataField, String currentValue, int itemNo) {
		
		Checkbox field = buildBase(dataField, currentValue, itemNo);
		// The String variant submits an empty string when unchecked.
		field.setUncheckedValue("");
		return field;
	}
	
	/**
	 * Builds unique properties for Field instance generated from DataField object.
	 * @param dataField FES data field
	 * @param currentValue name and value of the checkbox element
	 * @param itemNo position of checkbox field among all processed data fields
	 * @return Checkbox instance
	 */
	private Checkbox buildBase(DataField dataField, Object currentValue, int itemNo) {
		
		Checkbox field = new Checkbox();
		// For example, data field "color" with item 2 gives "color_input_2". Ids are unique within
		// a group only when each item gets a distinct itemNo.
		field.setInputId(buildInputId(dataField, itemNo));
		// Every checkbox built for one data field shares the data field id as its name.
		field.setName(dataField.getId());
		// currentValue must not be null. It serves as both the visible label and the submitted
		// value.
		field.setBoxLabel(currentValue.toString());
		field.setBoxLabelCls("form-box-label");
		field.setInputValue(currentValue);
		field.setReadOnly(buildReadOnly(dataField));
		return field;
	}
	
	/**
	 * Returns the id of the input that forms the checkbox.
	 * @param dataField FES data field
	 * @param itemNo position of checkbox field among all processed data fields
	 * @return input ID
	 */
	private String buildInputId(DataField dataField, int itemNo) {
		
		StringBuilder inputId = new StringBuilder();
		inputId.append(dataField.getId());
		inputId.append("_input_");
		inputId.append(String.valueOf(itemNo));
		return inputId.toString();
	}
	
	/**
	 * Returns boolean value that indicates if the field is read only.
	 * @param dataField FES data field
	 * @return true if field is read only, false otherwise
	 */
	private Boolean buildReadOnly(DataField dataField) {
		
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		// The box is read only only when READONLY equals TRUE.
		return ExtAttrUtils.hasExtAttr(extAttrs, "READONLY", FormBuilderConstants.TRUE);
	}
}
