package com.valdador.plugin.framework;

import com.valdador.plugin.framework.license.LicenseState;

/**
 * What a plugin needs to run: its licence's state.
 */
public record PluginRequirements(LicenseState licenseState) {
}
