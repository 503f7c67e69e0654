/*
 * Builds a display field labelled with the given name and holding the given value.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.DisplayField;
import com.valdador.pwfl.form.stereotype.Builder;

@Builder("displayFieldBuilder")
public class DisplayFieldBuilderImpl implements DisplayFieldBuilder {

    @Override
    public DisplayField build(String name, String value) {
        // Each call returns a new, unshared field.
        DisplayField field = new DisplayField();
        field.setFieldLabel(name);
        field.setValue(value);
        return field;
    }

}
