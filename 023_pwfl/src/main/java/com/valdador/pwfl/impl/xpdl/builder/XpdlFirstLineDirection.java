/*
 * Pairs each of nine direction constants with a lowercase string that getValue returns; combined
 * directions join without a separator, so LEFT_UP gives leftup.
 */
package com.valdador.pwfl.impl.xpdl.builder;

enum XpdlFirstLineDirection {
    EMPTY("empty"), LEFT("left"), RIGHT("right"), UP("up"), DOWN("down"), LEFT_UP("leftup"), LEFT_DOWN("leftdown"), RIGHT_UP("rightup"), RIGHT_DOWN("rightdown");

    public String getValue() {
        return value;
    }

    private final String value;

    XpdlFirstLineDirection(String value) {
        this.value = value;
    }
}
