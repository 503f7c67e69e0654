package com.valdador.pwfl.web.support.ajax;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The answer of a JSON action: whether it succeeded, with an optional message.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class RestResult {

    private boolean success;
    private String message;

    public RestResult(boolean success) {
        this(success, null);
    }
}
