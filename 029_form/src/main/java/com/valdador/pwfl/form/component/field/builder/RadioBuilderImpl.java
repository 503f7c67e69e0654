/*
 * Builds one Radio option for a data field, giving it an input id made of the field id, the fixed
 * text "_input_" and the option's position. Every option of one field shares the field id as its
 * name, so the options form one group. The option is read-only when the field's READONLY extended
 * attribute matches FormBuilderConstants.TRUE.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Radio;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

@Builder("radioBuilder")
public class RadioBuilderImpl implements RadioBuilder{

	@Override
	public Radio build(DataField dataField, String value, int itemNo) {
		Radio field = new Radio();
		field.setInputId(buildInputId(dataField, itemNo));
		field.setName(dataField.getId());
		field.setBoxLabel(value);
		field.setBoxLabelCls("form-box-label");
		field.setInputValue(value);
		field.setReadOnly(buildReadOnly(dataField));
		return field;
	}
	
	/**
	 * Example: field id "status" and item number 2 give "status_input_2"; the number keeps the ids
	 * of options of the same field distinct.
	 */
	private String buildInputId(DataField dataField, int itemNo) {
		StringBuilder inputId = new StringBuilder();
		inputId.append(dataField.getId());
		inputId.append("_input_");
		inputId.append(String.valueOf(itemNo));
		return inputId.toString();
	}
	
	private Boolean buildReadOnly(DataField dataField) {
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		return ExtAttrUtils.hasExtAttr(extAttrs, "READONLY", FormBuilderConstants.TRUE);
	}

}
