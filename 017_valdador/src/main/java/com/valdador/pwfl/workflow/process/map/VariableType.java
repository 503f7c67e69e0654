/*
 * Declares six constants, from STRING through DATE_TIME, with no fields or behavior.
 */
package com.valdador.pwfl.workflow.process.map;

public enum VariableType {

    STRING,
    INTEGER,
    FLOAT,
    BOOLEAN,
    DATE,
    DATE_TIME

}
