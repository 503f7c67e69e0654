/*
 * Copies a plugin control's validation into a view with three read-only properties for the client.
 * The two flags are copied at construction, and the problems list is held as the validation
 * returned it.
 */
package com.valdador.pwfl.web.controller.api.plugin;

import com.valdador.plugin.framework.PluginControl;

import java.util.List;

/**
 * A plugin operation's validation as the client is shown it.
 */
public class ValidationView {

    private final boolean valid;
    private final boolean licenseResolved;
    private final List<String> problems;

    public ValidationView(PluginControl.Validation validation) {
        this.valid = validation.isValid();
        this.licenseResolved = validation.isLicenseResolved();
        this.problems = validation.getProblems();
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isLicenseResolved() {
        return licenseResolved;
    }

    public List<String> getProblems() {
        return problems;
    }
}
