package com.valdador.plugin.dashboard.web.support;

/**
 * The answer of a JSON action of the dashboards: whether it succeeded, with an optional message
 * (or the id of what it made).
 */
public class RestResult extends com.valdador.pwfl.web.support.ajax.RestResult {

    public RestResult() {
    }

    public RestResult(boolean success) {
        super(success);
    }

    public RestResult(boolean success, String message) {
        super(success, message);
    }

    public static RestResult success() {
        return new RestResult(true);
    }
}
