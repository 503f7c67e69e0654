/*
 * Three modes for a variable reference: UPDATE, VIEW or HIDDEN.
 */
package com.valdador.pwfl.api.workflow.process.map;

public enum VariableRefType {

    UPDATE,
    VIEW,
    HIDDEN
}
