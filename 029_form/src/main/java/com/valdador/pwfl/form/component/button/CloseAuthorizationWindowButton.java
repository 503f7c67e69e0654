package com.valdador.pwfl.form.component.button;

/**
 * Component for a button that closes {@link AuthorizationWindow}.<br>
 *
 */
public class CloseAuthorizationWindowButton extends Button {

    public CloseAuthorizationWindowButton() {
        // Passes the fixed type name "closeauthorizationwindowbutton" to the Button constructor.
        super("closeauthorizationwindowbutton");
    }

}
