/*
 * Wraps a controller's parameter map, which starts empty so getParameters returns non-null unless
 * set to null.
 */
package com.valdador.pwfl.customform;

public class ControllerForm {

    private ControllerParameters parameters = new ControllerParameters();

    public ControllerParameters getParameters() {
        return parameters;
    }

    public void setParameters(ControllerParameters parameters) {
        this.parameters = parameters;
    }
}
