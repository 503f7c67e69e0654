/*
 * A text field that differs from TextField only by its linkdisplayfield xtype.
 */
package com.valdador.pwfl.form.component.field;

public class LinkDisplayField extends TextField {


    public LinkDisplayField() {
        super("linkdisplayfield");
    }

}
