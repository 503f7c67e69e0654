package com.valdador.pwfl.web.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * A message that the browser's code logs on the server (ExternalLogger); it is logged as its text.
 */
@Getter
@Setter
public class LoggerInfo {

    private String message;

    @Override
    public String toString() {
        return message;
    }
}
