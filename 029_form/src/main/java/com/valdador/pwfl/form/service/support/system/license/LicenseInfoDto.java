/*
 * License snapshot built with Lombok. Jackson serializes it through the generated getters, so each
 * field name becomes a JSON key.
 */
package com.valdador.pwfl.form.service.support.system.license;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class LicenseInfoDto {
    private List<String> featureKeys;
    private boolean allProcessDefinitions;
    private List<String> processDefinitionsIds;
    private boolean allPluginsLicense;
    private List<String> pluginIds;
}
