/*
 * Enumerates the header field types, each carrying a string value, the ValueSearchModelType used
 * to search it, and a supported flag.
 */
package com.valdador.pwfl.administration.processHeaderField;

import static com.valdador.pwfl.administration.processHeaderField.ValueSearchModelType.DATETIME;
import static com.valdador.pwfl.administration.processHeaderField.ValueSearchModelType.INTEGER;
import static com.valdador.pwfl.administration.processHeaderField.ValueSearchModelType.LISTBOX;
import static com.valdador.pwfl.administration.processHeaderField.ValueSearchModelType.STRING;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ProcessHeaderFieldType {
    /**
     * Constructor arguments follow the field order below: value string, search model type, then
     * the supported flag.
     */
    PROCESS_DEFINITION_ID("procDefId", LISTBOX, true),
    PROCESS_NAME("procName", STRING, true),
    PROCESS_DESCRIPTION("procDescr", STRING, true),
    PROCESS_INITIATOR("procInitiator", STRING, true),
    PROCESS_STATE("procStateSelect", LISTBOX, true),
    PROCESS_START_DATE("procStart", DATETIME, true),
    PROCESS_FINISH_DATE("procFinish", DATETIME, true),
    /**
     * Only PROCESS_DEADLINE and ACTIVITY_DEADLINE_NAME pass false for supported; every other
     * constant passes true.
     */
    PROCESS_DEADLINE("processDeadline", INTEGER, false),
    ACTIVITY_NAME("taskName", STRING, true),
    ACTIVITY_STATE("taskStateSelect", LISTBOX, true),
    ACTIVITY_USER("taskUser", STRING, true),
    ACTIVITY_START_DATE("taskStart", DATETIME, true),
    ACTIVITY_FINISH_DATE("taskFinish", DATETIME, true),
    ACTIVITY_DEADLINE("taskDeadline", INTEGER, true),
    ACTIVITY_DEADLINE_NAME("taskDeadlineName", STRING, false);

    private final String value;
    /**
     * Unlike ProcessHeaderField.type, which holds this enum itself, this type is the search value
     * kind.
     */
    private final ValueSearchModelType type;
    private final boolean supported;
}
