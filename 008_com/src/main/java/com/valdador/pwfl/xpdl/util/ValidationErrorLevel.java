/*
 * Lists the scopes a validation error can belong to, each paired with a string key, and maps a key
 * back to its constant.
 */
package com.valdador.pwfl.xpdl.util;

import org.apache.commons.lang3.StringUtils;

public enum ValidationErrorLevel {
    GLOBAL("global"),
    PROCESS("process"),
    VARIABLE("variable"),
    GLOBAL_ROLE("globalRole"),
    ROLE("role"),
    ACTIVITY("activity"),
    ACTIVITY_APPLICATION("activityApplication"),
    ACTIVITY_APPLICATION_PARAM("activityApplicationParam"),
    TRANSITION("transition"),
    TABLE("table");

    private String name;

    ValidationErrorLevel(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static ValidationErrorLevel getByName(final String name) {
        for (final ValidationErrorLevel errorLevel : ValidationErrorLevel.values()) {
            if (StringUtils.equals(errorLevel.getName(), name)) {
                return errorLevel;
            }
        }
        // Unmatched keys, including null, fall back to GLOBAL; the match is case-sensitive, so
        // "Table" returns GLOBAL.
        return GLOBAL;
    }
}
