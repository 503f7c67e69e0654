/*
 * Answers a ControllerForm with a ControllerResult subtype written to the response body.
 */
package com.valdador.pwfl.customform;

import org.springframework.web.bind.annotation.ResponseBody;

public interface ServiceCallerProvider<T extends ControllerResult> {

    @ResponseBody
    T getData(ControllerForm form);
}
