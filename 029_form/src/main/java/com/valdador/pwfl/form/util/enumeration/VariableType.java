/*
 * Classifies an XPDL data field as a form variable kind: a DATA_CHOOSER extended attribute wins,
 * then the SUBTYPE attribute's value, then the field's basic data type name, which must equal a
 * constant name exactly.
 */
package com.valdador.pwfl.form.util.enumeration;

import com.valdador.pwfl.form.util.ExtAttrUtils;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VariableType {

	STRING, INTEGER, FLOAT, AMOUNT, DATE, DATETIME, BOOLEAN, TEXTAREA, CHECKBOX, RADIOBUTTON, LISTBOX, LISTBOX_EDIT, LISTBOX_NO_FILTER, LISTBOX_NO_FILTER_EDIT, LISTBOX_EDIT_NO_FILTER, LISTBOX_NO_LAZY, LISTBOX_NO_FILTER_NO_LAZY, LISTBOX_NO_LAZY_NO_FILTER, USERLIST, DATA_CHOOSER, UNKNOWN;

	private static final Logger log = LoggerFactory.getLogger(VariableType.class);

	public static VariableType getVariableType(DataField dataField) {
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		if (ExtAttrUtils.hasExtAttr(extAttrs, XpdlExtendedAttribute.DATA_CHOOSER.name())) {
			return DATA_CHOOSER;
		}
		ExtendedAttribute subtypeAttr = extAttrs.getFirstExtendedAttributeForName("SUBTYPE");
		// For example, a SUBTYPE of "LISTBOX_EDIT" yields LISTBOX_EDIT even when the basic type is
		// STRING.
		String variableType = subtypeAttr != null ? subtypeAttr.getVValue() : dataField.getDataType().getDataTypes().getBasicType().getType();

		try {
			return valueOf(variableType);
		} catch (IllegalArgumentException e) {
			log.info("Nieznany typ zmiennej: {}", variableType);
			return UNKNOWN;
		}
	}

}
