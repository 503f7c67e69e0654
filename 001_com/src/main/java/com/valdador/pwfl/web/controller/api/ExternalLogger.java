/*
 * Exposes five POST endpoints that write a client-supplied LoggerInfo into the server log at
 * error, warn, info, debug or trace level. Each endpoint deserialises the JSON body into
 * LoggerInfo and passes its toString() as the message to one shared SLF4J logger, so the logged
 * text is whatever LoggerInfo renders. Nothing is returned, and a completed call answers 200 with
 * an empty body.
 */
package com.valdador.pwfl.web.controller.api;

import com.valdador.pwfl.web.dto.LoggerInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/logger"}, produces = {"application/json"})
@Api(
        value = "Server Loggers",
        description = "The servlets in this API allow you to log messages to the server using Logger from the log4j library",
        tags = {"server loggers"})
public class ExternalLogger {
    // The logger is named after the runtime class, so the log configuration for that name decides
    // which of the five levels reach the output.
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    public ExternalLogger() {
    }

    // Error is the highest of the five levels, so these messages are kept under any configuration
    // that has not switched this logger off.
    @PostMapping("/error")
    @ResponseBody
    @ApiOperation(
            value = "Error messages",
            notes = "Servlet lets you log error messages on the server using Logger from the log4j library")
    @ApiResponses({@ApiResponse(
            code = 200,
            message = "OK"), @ApiResponse(
            code = 400,
            message = "Bad input parameter")})
    public void error(@RequestBody @ApiParam(value = "The query contains a JSON object containing logging parameters", required = true) LoggerInfo loggerInfo) {
        // A body that cannot be parsed into LoggerInfo is rejected by Spring before this method
        // runs.
        this.logger.error(loggerInfo.toString());
    }

    // Warn-level counterpart of error; the message is dropped when the configured level is above
    // warn.
    @PostMapping("/warn")
    @ResponseBody
    @ApiOperation(
            value = "Warning messages",
            notes = "Servlet lets you log warning messages on the server using Logger from the log4j library")
    @ApiResponses({@ApiResponse(
            code = 200,
            message = "OK"), @ApiResponse(
            code = 400,
            message = "Bad input parameter")})
    public void warn(@RequestBody @ApiParam(value = "The query contains a JSON object containing logging parameters", required = true) LoggerInfo loggerInfo) {
        this.logger.warn(loggerInfo.toString());
    }

    // Info-level entry; a logger set to warn or error discards these messages.
    @PostMapping("/info")
    @ResponseBody
    @ApiOperation(
            value = "Information messages",
            notes = "Servlet lets you log info messages on the server using Logger from the log4j library")
    @ApiResponses({@ApiResponse(
            code = 200,
            message = "OK"), @ApiResponse(
            code = 400,
            message = "Bad input parameter")})
    public void info(@RequestBody @ApiParam(value = "The query contains a JSON object containing logging parameters", required = true) LoggerInfo loggerInfo) {
        this.logger.info(loggerInfo.toString());
    }

    // Debug messages vanish under an info-level configuration, but the body is still parsed and
    // toString() still called, because nothing checks the level first.
    @PostMapping("/debug")
    @ResponseBody
    @ApiOperation(
            value = "Information messages",
            notes = "Servlet lets you log debug messages on the server using Logger from the log4j library")
    @ApiResponses({@ApiResponse(
            code = 200,
            message = "OK"), @ApiResponse(
            code = 400,
            message = "Bad input parameter")})
    public void debug(@RequestBody @ApiParam(value = "The query contains a JSON object containing logging parameters", required = true) LoggerInfo loggerInfo) {
        this.logger.debug(loggerInfo.toString());
    }

    // Trace is the lowest level, so these entries appear only when this logger is configured for
    // trace.
    @PostMapping("/trace")
    @ResponseBody
    @ApiOperation(
            value = "Information messages",
            notes = "Servlet lets you log trace messages on the server using Logger from the log4j library")
    @ApiResponses({@ApiResponse(
            code = 200,
            message = "OK"), @ApiResponse(
            code = 400,
            message = "Bad input parameter")})
    public void trace(@RequestBody @ApiParam(value = "The query contains a JSON object containing logging parameters", required = true) LoggerInfo loggerInfo) {
        this.logger.trace(loggerInfo.toString());
    }
}
