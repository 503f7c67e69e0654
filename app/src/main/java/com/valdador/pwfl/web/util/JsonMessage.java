package com.valdador.pwfl.web.util;

import lombok.Data;

/**
 * The answer of an action to the browser: whether it succeeded, its message (or the error's), the
 * data it returns, and the error's code where a validation gives one.
 */
@Data
public class JsonMessage {

    private boolean success = true;

    private String message;

    private String errorMsg;

    private Object data;

    private String errorCode;

    public JsonMessage() {
    }

    public JsonMessage(boolean success, String message) {
        this.success = success;
        this.message = message;
        if (!success) {
            this.errorMsg = message;
        }
    }

    public JsonMessage(boolean success, String message, String errorCode) {
        this(success, message);
        this.errorCode = errorCode;
    }
}
