/*
 * SVG style properties in a map keyed by property name, with typed access to the fill.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.SVGProperty;

import java.util.HashMap;

public class SVGStyle extends HashMap<String, Object> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Rebuilds a Color from the stored string form and returns null when no fill is set.
     */
    public Color getFill() {
        Object value = get(SVGProperty.FILL.getName());
        return (value != null ? new Color(value.toString()) : null);
    }
    
    /**
     * The colour must be non-null; only its hex string is stored.
     */
    public void setFill(Color color) {
        put(SVGProperty.FILL.getName(), color.getHexValue());
    }
    
}
