package com.valdador.pwfl.web.dto.workflow.search;

/** Whether the found activities may be accepted together, and if not why (no reason shown for null). */
public record GroupAcceptanceContextDto(boolean enabled, String message) {
}
