package com.valdador.pwfl.form.component.button;

/**
 * Component that creates button on form to authorize user to make some action.
 *
 */
public class AuthorizeUserButton extends Button {

    public AuthorizeUserButton() {
        // Passes the fixed type name "authorizeuserbutton" to the Button constructor.
        super("authorizeuserbutton");
    }

}
