/*
 * Exposes logger configuration under /loggers/configs: a listing of current levels, changing one
 * logger's level, resetting one logger, and resetting all of them. All work is delegated to
 * LoggerService. Each write operation first asserts full administration rights. The path name
 * "ROOT" in any letter case is translated to the empty name before reaching the service.
 */
package com.valdador.pwfl.web.controller.api.logs;

import com.valdador.pwfl.administration.logs.dto.LoggerDto;
import com.valdador.pwfl.administration.logs.service.LoggerService;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping("/loggers")
public class LoggerController {

    @Autowired
    private LoggerService loggerService;
    @Autowired
    private AuthorizationHelper authorizationHelper;

    /**
     * The list is serialized directly as the response body.
     */
    @RequestMapping(method = RequestMethod.GET, value = "configs")
    @ResponseBody
    public List<LoggerDto> getLoggersConfigs() {
        return loggerService.getCurrentLoggersConfigurations();
    }

    /**
     * The level string is passed through unchanged. On success the response is 200 with an empty
     * body.
     */
    @RequestMapping(method = RequestMethod.PATCH, value = "configs/{loggerName}")
    @ResponseStatus(HttpStatus.OK)
    public void setLevel(@PathVariable("loggerName") String loggerName,
                                     @RequestParam(value = "level") String level) {
        // The callback is empty, so nothing is recorded when the rights check rejects the call,
        // unlike the audited controllers.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        loggerName = prepareLoggerName(loggerName);
        loggerService.setLoggerLevel(loggerName, level);
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "configs/{loggerName}")
    @ResponseStatus(HttpStatus.OK)
    public void resetLevel(@PathVariable("loggerName") String loggerName) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Translates "ROOT" to the root logger before the reset.
        loggerName = prepareLoggerName(loggerName);
        loggerService.resetLoggerLevel(loggerName);
    }

    /**
     * Resets all loggers in one call, with no logger name involved.
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "configs")
    @ResponseStatus(HttpStatus.OK)
    public void resetAll() {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        loggerService.resetAllLoggersLevel();
    }

    // The root logger is addressed by an empty name
    private String prepareLoggerName(String loggerName) {
        // "root", "Root" and "ROOT" all become "". Any other name, such as "com.example", passes
        // through unchanged.
        return loggerName.equalsIgnoreCase("ROOT") ? "" : loggerName;
    }
}
