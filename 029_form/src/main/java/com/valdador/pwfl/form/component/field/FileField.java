/*
 * A file input field with blank text and button text; its constructor that takes an xtype is
 * public.
 */
package com.valdador.pwfl.form.component.field;

import lombok.Getter;
import lombok.Setter;

public class FileField extends Field {

    @Getter
    @Setter
    private String blankText;

    @Getter
    @Setter
    private String buttonText;

    public FileField() {
        super("filefield");
    }

    public FileField(String xtype) {
        super(xtype);
    }
}
