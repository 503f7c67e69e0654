/*
 * Pairs each of six transition style constants with a string that getValue returns; every string
 * equals its constant's own name, such as NO_ROUTING_SPLINE.
 */
package com.valdador.pwfl.impl.xpdl.builder;

enum XpdlTransitionStyle {

    NO_ROUTING_ORTHOGONAL("NO_ROUTING_ORTHOGONAL"), NO_ROUTING_SPLINE("NO_ROUTING_SPLINE"), NO_ROUTING_BEZIER("NO_ROUTING_BEZIER"), SIMPLE_ROUTING_ORTHOGONAL("SIMPLE_ROUTING_ORTHOGONAL"), SIMPLE_ROUTING_SPLINE("SIMPLE_ROUTING_SPLINE"), SIMPLE_ROUTING_BEZIER(
        "SIMPLE_ROUTING_BEZIER");

    public String getValue() {
        return value;
    }

    private final String value;

    XpdlTransitionStyle(String value) {
        this.value = value;
    }
}
