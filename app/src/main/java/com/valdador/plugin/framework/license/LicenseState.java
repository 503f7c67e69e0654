package com.valdador.plugin.framework.license;

/**
 * A plugin's licence: none needed, granted by the licence in force, running on the trial, or missing.
 */
public enum LicenseState {
    NOT_REQUIRED, VALID, TRIAL, MISSING;

    /** Whether a plugin in this state may run. */
    public boolean allowsRunning() {
        return this != MISSING;
    }
}
