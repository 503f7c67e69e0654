/*
 * Declares two constants, XOR and AND, with no fields or behavior.
 */
package com.valdador.pwfl.workflow.process.map.transition;

public enum GatewayType {

    XOR,
    AND

}
