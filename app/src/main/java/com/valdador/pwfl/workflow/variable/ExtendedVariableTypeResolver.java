/*
 * Maps a data field's EXTYPE extended attribute onto ExtendedVariableType, falling back to NONE
 * whenever the attribute gives no known constant.
 */
package com.valdador.pwfl.workflow.variable;

import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;
import com.valdador.pwfl.workflow.variable.type.ExtendedVariableType;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.stereotype.Component;

/**
 * Reads the extended type of a variable from its EXTYPE attribute.
 */
@Component
public class ExtendedVariableTypeResolver {

	public ExtendedVariableType resolveExtendedVariableType(DataField dataField) {
		String extype = ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "EXTYPE");
		// The value is upper-cased first, so "username" matches USERNAME; a missing attribute
		// stays null and, like an unknown name, falls back to NONE.
		return EnumUtils.getEnum(ExtendedVariableType.class, StringUtils.upperCase(extype), ExtendedVariableType.NONE);
	}

}
