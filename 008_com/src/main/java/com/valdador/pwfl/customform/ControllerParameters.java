/*
 * Named controller parameters in a HashMap; hasParameter tells a key holding null from an absent
 * key, which getParameter cannot.
 */
package com.valdador.pwfl.customform;

import java.util.HashMap;

public class ControllerParameters extends HashMap<String, Object> {
    private static final long serialVersionUID = 8259876658681272540L;

    public Object getParameter(String name) {
        return get(name);
    }

    public boolean hasParameter(String name) {
        return containsKey(name);
    }
}
