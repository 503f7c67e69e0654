/*
 * Six value types a process variable may have, including date-time.
 */
package com.valdador.pwfl.api.workflow.process.map;

public enum VariableType {

    STRING,
    INTEGER,
    FLOAT,
    BOOLEAN,
    DATE,
    DATE_TIME
}
