/*
 * Declares three constants, UPDATE, VIEW and HIDDEN, with no fields or behavior.
 */
package com.valdador.pwfl.workflow.process.map;

public enum VariableRefType {

    UPDATE,
    VIEW,
    HIDDEN

}
