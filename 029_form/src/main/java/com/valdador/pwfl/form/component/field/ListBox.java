/*
 * A data chooser with its own xtype and a multiSelect flag that, unlike the inherited Booleans,
 * defaults to false.
 */
package com.valdador.pwfl.form.component.field;

import lombok.Getter;
import lombok.Setter;

public class ListBox extends DataChooser {



    @Getter
    @Setter
    private Boolean multiSelect = false;

    public ListBox() {
        super("listbox");

    }

    protected ListBox(String xtype) {
        super(xtype);
    }
}
