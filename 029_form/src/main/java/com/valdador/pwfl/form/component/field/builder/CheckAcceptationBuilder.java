/*
 * Contract for building a text area from an extended-attribute value and a sequence number.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.TextArea;

public interface CheckAcceptationBuilder {
    TextArea build(String extAttrValue, int checkAcceptationNo);
}
