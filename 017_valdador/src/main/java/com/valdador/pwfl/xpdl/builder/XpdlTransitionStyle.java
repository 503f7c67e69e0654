/*
 * Transition drawing styles, each pairing routing (none or simple) with a curve shape; getValue
 * returns text identical to the constant name.
 */
package com.valdador.pwfl.xpdl.builder;

enum XpdlTransitionStyle {

    NO_ROUTING_ORTHOGONAL("NO_ROUTING_ORTHOGONAL"),
    NO_ROUTING_SPLINE("NO_ROUTING_SPLINE"),
    NO_ROUTING_BEZIER("NO_ROUTING_BEZIER"),
    SIMPLE_ROUTING_ORTHOGONAL("SIMPLE_ROUTING_ORTHOGONAL"),
    SIMPLE_ROUTING_SPLINE("SIMPLE_ROUTING_SPLINE"),
    SIMPLE_ROUTING_BEZIER("SIMPLE_ROUTING_BEZIER");

    private final String value;

    XpdlTransitionStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
