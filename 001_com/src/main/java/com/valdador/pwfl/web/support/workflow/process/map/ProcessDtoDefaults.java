/*
 * Fills a ProcessDto's missing id and name with fixed fallback values, changing the given object
 * in place and returning that same instance.
 */
package com.valdador.pwfl.web.support.workflow.process.map;

import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;

public final class ProcessDtoDefaults {
    private ProcessDtoDefaults() {}

    public static final String DEFAULT_ID = "proces";

    public static final String DEFAULT_NAME = "Proces";

    public static ProcessDto apply(ProcessDto processDto) {
        // A null DTO is returned as null instead of being replaced by a new default one.
        if (processDto == null) return null;
        if (isBlank(processDto.getId())) processDto.setId(DEFAULT_ID);
        if (isBlank(processDto.getName())) processDto.setName(DEFAULT_NAME);
        return processDto;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
