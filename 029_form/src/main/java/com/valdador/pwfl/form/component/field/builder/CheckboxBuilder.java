/*
 * Contract for building checkboxes, either from a bare label or from a workflow data field plus an
 * item number, with the current value given as a Boolean or a String.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Checkbox;

import org.enhydra.shark.xpdl.elements.DataField;

public interface CheckboxBuilder {
    Checkbox build(String label);
    Checkbox build(DataField dataField, Boolean currentValue, int itemNo);
    Checkbox build(DataField dataField, String currentValue, int itemNo);
}
