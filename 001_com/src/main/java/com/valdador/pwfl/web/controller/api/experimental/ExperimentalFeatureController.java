/*
 * Reads and writes experimental feature flags by id, and the injected Experimental bean does the
 * storage. A write first goes through AuthorizationHelper's full-administration check. Two local
 * exception handlers turn FeatureNotFoundException into 404 and NotFullRightsException into 403.
 * Each returns a RestResult whose success flag is false and whose text is the exception message.
 */
package com.valdador.pwfl.web.controller.api.experimental;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.exception.FeatureNotFoundException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@Controller
@RequestMapping("experimental/features")
public class ExperimentalFeatureController {

    @Autowired
    private Experimental experimental;

    @Autowired
    private AuthorizationHelper authorizationHelper;

    /**
     * This mapping names no HTTP method, so a request with any method on this path gets the flag
     * back as a JSON boolean.
     */
    @RequestMapping("flag/{featureId}")
    @ResponseBody
    public Boolean getFlag(@PathVariable String featureId) {
        return experimental.hasFeature(featureId);
    }

    @ResponseStatus(HttpStatus.OK)
    @PutMapping("flag/{featureId}")
    public void setFlag(@PathVariable String featureId, @RequestParam boolean value) {
        // The check runs before setFeatureValue, so if it throws, the flag is left unchanged. The
        // callback passed in does nothing of its own.
        this.authorizationHelper.assertFullAdministrationRights(
                () -> {} // do nothing
        );
        experimental.setFeatureValue(featureId, value);
    }


    @ExceptionHandler(FeatureNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public RestResult handleFeatureNotFoundException(FeatureNotFoundException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }


}
