/*
 * Lists the six value types that createVariable accepts for a process-map variable.
 */
package com.valdador.pwfl.workflow.process.map;

public enum VariableType {
    STRING, INTEGER, DECIMAL, BOOLEAN, DATE, DATE_TIME
}
