package com.valdador.pwfl.workflow.form.action;

/**
 * Button destination, which also tells whether the action may run from the accept button.
 */
public class ButtonDestination extends ActionDestination {

    private final boolean allowAcceptButton;

    public ButtonDestination(boolean allowAcceptButton) {
        this(null, allowAcceptButton);
    }

    public ButtonDestination(String bindTo, boolean allowAcceptButton) {
        super(Type.BUTTON, bindTo);
        this.allowAcceptButton = allowAcceptButton;
    }

    public boolean isAllowAcceptButton() {
        return allowAcceptButton;
    }
}
