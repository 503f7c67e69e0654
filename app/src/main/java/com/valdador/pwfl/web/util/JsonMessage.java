package com.valdador.pwfl.web.util;

import lombok.Data;

/**
 * The answer of an action to the browser: whether it succeeded, its message (or the error's), and
 * the data it returns.
 */
@Data
public class JsonMessage {

    private boolean success = true;

    private String message;

    private String errorMsg;

    private Object data;

    public JsonMessage() {
    }

    public JsonMessage(boolean success, String message) {
        this.success = success;
        this.message = message;
        if (!success) {
            this.errorMsg = message;
        }
    }
}
