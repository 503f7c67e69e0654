package com.valdador.pwfl.workflow.variable.type;

/**
 * How a variable is shown beyond its type, as its EXTYPE extended attribute names it; NONE when it
 * names nothing known.
 */
public enum ExtendedVariableType {

	NONE, USERNAME, PASSWORD, LINK

}
