/*
 * Reply body for a license upload, whose single flag defaults to true.
 */
package com.valdador.pwfl.web.controller.api.plugin;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LicenseInstallationResult {
    private boolean licenseInstallation = true;
}
