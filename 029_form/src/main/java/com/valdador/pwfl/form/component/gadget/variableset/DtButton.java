/*
 * Variable set toolbar button of type "dtbutton" that holds custom handler, connection, error
 * message and destination strings.
 */
package com.valdador.pwfl.form.component.gadget.variableset;

import com.valdador.pwfl.form.component.gadget.variableset.builder.VariableSetToolbarButton;

import lombok.Getter;
import lombok.Setter;

public class DtButton extends VariableSetToolbarButton {

    @Getter
    @Setter
    private String customHandler;
    @Getter
    @Setter
    private String dtButtonVariableSetConnection;
    @Getter
    @Setter
    private String errorMessage;
    @Getter
    @Setter
    private String destination;
    @Getter
    private boolean isDtButton;

    {
        // Every instance is flagged as a dt button, and with no setter the flag stays true.
        this.isDtButton = true;
    }

    public DtButton() {
        super("dtbutton");
    }
}
