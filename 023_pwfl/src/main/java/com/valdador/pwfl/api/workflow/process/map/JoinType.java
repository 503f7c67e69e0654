/*
 * Join kinds for the process map: the constants XOR and AND.
 */
package com.valdador.pwfl.api.workflow.process.map;

public enum JoinType {

    XOR,
    AND
}
