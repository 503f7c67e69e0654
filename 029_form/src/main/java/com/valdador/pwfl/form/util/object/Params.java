/*
 * String-to-string map with named accessors; setParam replaces any earlier value for the same
 * name, and getParam returns null for an unknown one.
 */
package com.valdador.pwfl.form.util.object;

import java.util.HashMap;

public class Params extends HashMap<String, String> {
    
    private static final long serialVersionUID = 1L;
    
    public void setParam(String paramName, String paramValue) {
        this.put(paramName, paramValue);
    }
    
    public String getParam(String paramName) {
        return get(paramName);
    }
    
}
