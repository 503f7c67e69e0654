/*
 * A panel subclass that passes the fixed string "tabpanel" to its parent constructor.
 */
package com.valdador.pwfl.form.component.panel;

public class TabPanel extends Panel {

    public TabPanel() {
        super("tabpanel");
    }

}
