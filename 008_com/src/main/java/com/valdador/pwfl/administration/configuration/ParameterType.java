/*
 * Enumerates the kinds of value a configuration parameter can take.
 */
package com.valdador.pwfl.administration.configuration;

public enum ParameterType {
	TEXT, DATE, LONG, BOOLEAN, COMBOBOX, PASSWORD, DOUBLE;
}
