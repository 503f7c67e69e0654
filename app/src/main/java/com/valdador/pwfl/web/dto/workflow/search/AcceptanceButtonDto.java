package com.valdador.pwfl.web.dto.workflow.search;

/** A button accepting the found activities together: its label, the action it takes, its colour and icon. */
public record AcceptanceButtonDto(String buttonName, String actionName, String color, String icon) {
}
