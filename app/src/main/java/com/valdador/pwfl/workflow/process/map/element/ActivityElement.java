/*
 * Holds the x and y position of an activity's block on the map as mutable ints, with no range
 * checks.
 */
package com.valdador.pwfl.workflow.process.map.element;

/**
 * Where an activity's block stands on the map.
 */
public class ActivityElement {

    private int x;
    private int y;

    public ActivityElement(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
