/*
 * Turns a NotFullRightsException thrown by any controller into an HTTP 401 response whose body is
 * a failed RestResult carrying a localized message from the injected MessageHelperBean.
 */
package com.valdador.pwfl.web.security.advice;

import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class UnauthorizedAdvice {

    private final MessageHelperBean messageHelper;

    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseBody
    public RestResult handleNotFullRightsException() {
        // The false argument marks the result as unsuccessful, and the message is looked up again
        // on each handled exception.
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }
}
