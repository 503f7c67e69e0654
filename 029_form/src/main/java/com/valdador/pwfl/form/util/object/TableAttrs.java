/*
 * Table attributes holding only a CSS style object, stored as given.
 */
package com.valdador.pwfl.form.util.object;

public class TableAttrs {
    
    private CSSStyle style;

    public CSSStyle getStyle() {
        return style;
    }

    public void setStyle(CSSStyle style) {
        this.style = style;
    }

}
