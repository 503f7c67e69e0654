/*
 * Gathers the license state from LicenseService into nested DTOs: feature keys, process-definition
 * grants and plugin grants. It serializes them to JSON with Jackson, then escapes the result so it
 * can be placed inside a JavaScript string literal.
 */
package com.valdador.pwfl.form.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.form.service.support.system.SystemContextDto;
import com.valdador.pwfl.form.service.support.system.license.LicenseInfoDto;
import com.valdador.pwfl.license.LicenseService;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SystemContextServiceImpl implements SystemContextService {

    /**
     * One mapper is shared by all calls. Jackson mappers are thread-safe once configured, and this
     * one is never reconfigured.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Autowired
    public LicenseService licenseService;

    @Override
    @SneakyThrows
    public String buildSystemContextJson() {
        SystemContextDto systemContextDto = SystemContextDto.builder()
                .licenseInfo(LicenseInfoDto.builder()
                        .featureKeys(licenseService.getFeatures())
                        .allProcessDefinitions(licenseService.hasAllProcessDefinitions())
                        .processDefinitionsIds(licenseService.getProcessDefinitions())
                        .allPluginsLicense(licenseService.hasAllPlugins())
                        .pluginIds(licenseService.getPlugins())
                        .build()
                )
                .build();

        String systemContextJson = objectMapper.writeValueAsString(systemContextDto);

        // The output is no longer raw JSON: quotes, backslashes and slashes gain a backslash, so
        // {"featureKeys":[]} becomes {\"featureKeys\":[]}.
        return StringEscapeUtils.escapeEcmaScript(systemContextJson);
    }
}
