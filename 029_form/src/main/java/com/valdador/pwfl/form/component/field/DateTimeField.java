/*
 * A date field with its own xtype, applying the autocomplete-off template rewrite again.
 */
package com.valdador.pwfl.form.component.field;

public class DateTimeField extends DateField {

    public DateTimeField() {
        super("datetimefield");
        setInputAttrTpl(getInputAttrTpl().replace("autocomplete=\"on\"", "autocomplete=\"off\""));
    }
}
