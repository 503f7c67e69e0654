package com.valdador.pwfl.workflow.variable.type;

import org.apache.commons.lang3.EnumUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;

/**
 * The form type of a process variable: a DATA_CHOOSER attribute makes a data chooser, a SUBTYPE
 * attribute names the type, and otherwise the XPDL basic type does.
 */
public enum VariableType {

	STRING, INTEGER, FLOAT, AMOUNT, DATE, DATETIME, BOOLEAN, TEXTAREA, CHECKBOX, RADIOBUTTON, LISTBOX, LISTBOX_EDIT,
	LISTBOX_NO_FILTER, LISTBOX_NO_FILTER_EDIT, LISTBOX_EDIT_NO_FILTER, LISTBOX_NO_LAZY, LISTBOX_NO_FILTER_NO_LAZY,
	LISTBOX_NO_LAZY_NO_FILTER, USERLIST, DATA_CHOOSER, TEXTAREA_DATA_CHOOSER, UNKNOWN;

	/**
	 * A name that is no constant gives UNKNOWN.
	 */
	public static VariableType getVariableType(DataField dataField) {
		if (ExtAttrUtils.hasExtAttr(dataField.getExtendedAttributes(), "DATA_CHOOSER")) {
			return DATA_CHOOSER;
		}
		ExtendedAttribute subtype = dataField.getExtendedAttributes().getFirstExtendedAttributeForName("SUBTYPE");
		String name = subtype != null ? subtype.getVValue()
				: dataField.getDataType().getDataTypes().getBasicType().getType();
		return EnumUtils.getEnum(VariableType.class, name, UNKNOWN);
	}

}
