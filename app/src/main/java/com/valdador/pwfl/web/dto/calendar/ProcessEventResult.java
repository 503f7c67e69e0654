package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;

/**
 * Whether a process calendar's event was changed; when the process's validation refused it, its
 * message and errors.
 */
public record ProcessEventResult(boolean success, String message, ValidationErrors errors) {

    public ProcessEventResult(boolean success) {
        this(success, null, null);
    }
}
