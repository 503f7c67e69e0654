/*
 * Directions for a transition's first line segment, each with a lowercase text value; diagonals
 * join both words without a separator.
 */
package com.valdador.pwfl.xpdl.builder;

enum XpdlFirstLineDirection {

    EMPTY("empty"),
    LEFT("left"),
    RIGHT("right"),
    UP("up"),
    DOWN("down"),
    LEFT_UP("leftup"),
    LEFT_DOWN("leftdown"),
    RIGHT_UP("rightup"),
    RIGHT_DOWN("rightdown");

    private final String value;

    XpdlFirstLineDirection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
