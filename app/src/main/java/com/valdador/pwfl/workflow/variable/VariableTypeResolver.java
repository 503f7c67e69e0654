package com.valdador.pwfl.workflow.variable;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.stereotype.Component;

/**
 * The value type of a process variable, from its form type: numbers, dates and booleans keep
 * their type, everything else is text; an array variable holds an array of it.
 */
@Component
public class VariableTypeResolver {

	public Type<?> guessType(DataField dataField) {
		Type<?> type = guessBasicType(dataField);
		return dataField.isArray() ? Types.get(type.name() + "[]") : type;
	}

	private Type<?> guessBasicType(DataField dataField) {
		switch (VariableType.getVariableType(dataField)) {
			case INTEGER:
				return Types.INTEGER;
			case FLOAT:
			case AMOUNT:
				return Types.FLOAT;
			case DATE:
				return Types.DATE;
			case DATETIME:
				return Types.DATETIME;
			case BOOLEAN:
				return Types.BOOLEAN;
			default:
				return Types.STRING;
		}
	}

}
