package com.valdador.pwfl.api.workflow.process.map.element;

/**
 * The height of a role's lane on the map.
 */
public class RoleElement {

    private final int height;

    public RoleElement(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
