/*
 * A text field with the passwordfield xtype and its own trigger class.
 */
package com.valdador.pwfl.form.component.field;

import lombok.Getter;
import lombok.Setter;

public class PasswordField extends TextField {

    @Getter
    @Setter
    private String triggerCls;

    public PasswordField() {
        super("passwordfield");
    }
}
