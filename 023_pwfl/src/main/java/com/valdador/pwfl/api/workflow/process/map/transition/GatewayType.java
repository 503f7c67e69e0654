/*
 * Names the kind of a gateway, one of two values.
 */
package com.valdador.pwfl.api.workflow.process.map.transition;

public enum GatewayType {
    XOR, AND
}
