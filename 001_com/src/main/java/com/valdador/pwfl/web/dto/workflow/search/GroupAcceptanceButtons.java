/*
 * Immutable carrier for a button list with a shared disabled flag and message.
 */
package com.valdador.pwfl.web.dto.workflow.search;

import java.util.List;

public record GroupAcceptanceButtons(boolean disabled, String message, List<AcceptanceButtonDto> buttons) {

}
