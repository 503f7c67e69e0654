/*
 * Turns a name and a value into a labelled display field.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.DisplayField;

public interface DisplayFieldBuilder {

    DisplayField build(String name, String value);

}
