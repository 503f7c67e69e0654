/*
 * Turns exceptions from controllers in the documents API package into RestResult bodies with a
 * failed flag and an HTTP status. Rights errors become 403 with a fixed localized message, so the
 * exception text is not returned. Service, index-value and argument errors become 400, and a
 * missing document, class or file version becomes 404; both of these echo the exception message.
 * Every handler logs at info level.
 */
package com.valdador.pwfl.web.controller.api.documents.advices;

import com.valdador.pwfl.archive.exception.DocumentClassNotFoundException;
import com.valdador.pwfl.archive.exception.DocumentNotFoundException;
import com.valdador.pwfl.archive.exception.InvalidIndexValueException;
import com.valdador.pwfl.archive.exception.WfFileVersionNotFoundException;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@Slf4j
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RestControllerAdvice(basePackages = "com.valdador.pwfl.web.controller.api.documents")
@Api(hidden = true)
public class SearchControllersAdvice {

    /**
     * Resolves message keys into localized text for the rights response.
     */
    private final MessageHelperBean messageHelper;

    @ExceptionHandler(value = {NotFullRightsException.class, NoRightsException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        // The same key is resolved twice, once for the log and once for the body, and no stack
        // trace is logged for rights failures.
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    @ExceptionHandler(value = {ServiceException.class, InvalidIndexValueException.class, IllegalArgumentException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public RestResult handleBadRequest(Exception e) {
        // Passing the exception to the logger keeps the stack trace, while the client sees only
        // the message, which may be null.
        log.info(e.getMessage(), e);
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(value = {DocumentNotFoundException.class, DocumentClassNotFoundException.class, WfFileVersionNotFoundException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public RestResult handleNotFound(Exception e) {
        // For the not-found cases raised in DocumentIndexesController, the message is already
        // localized there, so the body carries that text.
        log.info(e.getMessage(), e);
        return new RestResult(false, e.getMessage());
    }


}
