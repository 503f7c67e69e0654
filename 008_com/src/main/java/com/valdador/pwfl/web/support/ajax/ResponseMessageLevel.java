/*
 * Severity levels for REST response messages, serialised by Jackson as their lowercase string,
 * such as "warn".
 */
package com.valdador.pwfl.web.support.ajax;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ResponseMessageLevel {

    ERROR("error"),
    SUCCESS("success"),
    WARN("warn"),
    INFO("info");

    @Getter
    @JsonValue
    private final String messageLevel;

}
