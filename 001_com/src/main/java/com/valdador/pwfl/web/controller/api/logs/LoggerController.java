/*
 * Exposes admin REST endpoints under /loggers to read and change Log4j logger levels, list log
 * types and download log files. Each endpoint asserts full administration rights before it calls a
 * service. The level-changing and download endpoints build an audit record up front and give the
 * rights check a callback that records a failure. They also clear the success flag on any
 * exception and store the built record in the "audit" request attribute in a finally block. Logger
 * levels for the audit are read from the live Log4j configuration, before and after the service
 * call, so the record holds both values. The local exception handlers turn a rights failure into a
 * 403, a missing log file or log type into a 404, and any other service error into a 400.
 */
package com.valdador.pwfl.web.controller.api.logs;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.logs.dto.LogFileDownload;
import com.valdador.pwfl.administration.logs.dto.LogTypeDto;
import com.valdador.pwfl.administration.logs.dto.LoggerDto;
import com.valdador.pwfl.administration.logs.exception.LogFileNotFoundException;
import com.valdador.pwfl.administration.logs.exception.LogTypeNotFoundException;
import com.valdador.pwfl.administration.logs.service.LogFileService;
import com.valdador.pwfl.administration.logs.service.LoggerService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.io.DownloadResource;

import io.swagger.annotations.Api;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/loggers")
@Api(hidden = true)
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class LoggerController {

    private final LoggerService loggerService;
    private final LogFileService logFileService;
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;

    @GetMapping("configs")
    public List<LoggerDto> getLoggersConfigs() {
        // This endpoint only reads, so the rights check gets a no-op failure callback and nothing
        // is audited.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return loggerService.getCurrentLoggersConfigurations();
    }

    @PatchMapping("configs/{loggerName}")
    public RestResult setLevel(HttpServletRequest request, @PathVariable String loggerName,
                               @RequestParam("level") String level) {
        // The previous level is captured here, before the rights check and the change, so the
        // audit shows the level that was in effect. Success starts true and is cleared only in the
        // catch block.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_LOGGER_LEVEL_CHANGED)
                .params(setLevelAuditParams(loggerName, level))
                .success(true);

        // The callback records a failure audit for a caller without full rights. This call sits
        // outside the try, so the finally below does not run if it throws.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            loggerService.setLoggerLevel(loggerName, level);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.success(false);
            // The exception is rethrown unchanged so the exception handlers below choose the HTTP
            // status, while the finally block still stores the audit.
            throw e;
        } finally {
            // This runs on success and on failure alike, so any request that got past the rights
            // check leaves its record in the "audit" request attribute.
            request.setAttribute("audit", auditBuilder.build());
        }
    }

    @DeleteMapping("configs/{loggerName}")
    public RestResult resetLevel(HttpServletRequest request, @PathVariable String loggerName) {
        // A mutable map is used because the new level is known only after the reset, and it is
        // then added to this same map.
        Map<String, Object> auditParams = beforeResetLevelAuditParams(loggerName);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_LOGGER_LEVEL_RESET)
                .params(auditParams)
                .success(true);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            loggerService.resetLoggerLevel(loggerName);
            // The level is read after the reset, so the audit records what Log4j now reports,
            // which may be an inherited "DEFAULT (...)" value.
            auditBuilder.params(afterResetLevelAuditParams(auditParams, loggerName));
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.success(false);
            throw e;
        } finally {
            request.setAttribute("audit", auditBuilder.build());
        }
    }

    @DeleteMapping("configs")
    public RestResult resetAll(HttpServletRequest request) {
        // No params are set, because resetting all loggers has no single logger name or level to
        // record.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ALL_LOGGERS_LEVEL_RESET)
                .success(true);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            loggerService.resetAllLoggersLevel();
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.success(false);
            throw e;
        } finally {
            request.setAttribute("audit", auditBuilder.build());
        }
    }

    private Map<String, Object> setLevelAuditParams(String loggerName, String newLevel) {
        // This map can be immutable because nothing is added later. The new level here is the raw
        // request value, not a value read back from Log4j.
        return ImmutableMap.<String, Object>builder()
                .put("LOGGER_NAME", loggerName)
                .put("LOGGER_PREVIOUS_LEVEL", getCurrentLoggerLevelForAudit(loggerName))
                .put("LOGGER_NEW_LEVEL", newLevel)
                .build();
    }

    private Map<String, Object> beforeResetLevelAuditParams(String loggerName) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("LOGGER_NAME", loggerName);
        params.put("LOGGER_PREVIOUS_LEVEL", getCurrentLoggerLevelForAudit(loggerName));
        return params;
    }

    private Map<String, Object> afterResetLevelAuditParams(Map<String, Object> params, String loggerName) {
        params.put("LOGGER_NEW_LEVEL", getCurrentLoggerLevelForAudit(loggerName));
        return params;
    }

    private String getCurrentLoggerLevelForAudit(String loggerName) {
        // This reads the live Log4j core configuration, and the cast requires Log4j 2 core to be
        // the logging implementation.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        // getLoggerConfig falls back to the nearest configured ancestor. For example, if only
        // "com" is set to DEBUG, asking for "com.app.x" returns the "com" config.
        LoggerConfig loggerConfig = config.getLoggerConfig(loggerName.equalsIgnoreCase("ROOT") ? "" : loggerName);
        String loggerLevel = loggerConfig.getLevel().toString();
        // A differing config name means the level is inherited, so it is reported as "DEFAULT
        // (<level>)". With the "ROOT" alias this check compares against the empty root name.
        if (loggerConfig.getName().equals(loggerName.equalsIgnoreCase("ROOT") ? "" : loggerName)) {
            return loggerLevel;
        }
        // For example, "com.app.x" inheriting DEBUG from "com" gives "DEFAULT (DEBUG)", while
        // "ROOT" configured at INFO gives "INFO".
        return String.format("DEFAULT (%s)", loggerLevel);
    }

    @GetMapping("log-types")
    public List<LogTypeDto> getLogTypes() {
        // Like the config listing, this read-only call passes a no-op failure callback and is not
        // audited.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return logFileService.getLogTypes();
    }

    @GetMapping("files")
    public DownloadResource downloadLogFile(HttpServletRequest request, @RequestParam("type") String logType,
                                    @RequestParam("date") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate date) {
        // The file name is unknown until the service resolves the file, so these first params hold
        // only the type and date, and a failed lookup is audited without a file name.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DOWNLOAD_LOG_FILE)
                .params(downloadLogFileAuditParams(logType, date, null))
                .success(true);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            LogFileDownload logFileDownload = logFileService.getLogFile(logType, date);
            // The params are replaced with a fresh map that adds the resolved file name.
            auditBuilder.params(downloadLogFileAuditParams(logType, date, logFileDownload.fileName()));
            // The service's deleteAfterDownload flag is passed to the resource unchanged.
            return new DownloadResource(logFileDownload.file(), logFileDownload.fileName(),
                    logFileDownload.deleteAfterDownload());
        } catch (Exception e) {
            auditBuilder.success(false);
            throw e;
        } finally {
            request.setAttribute("audit", auditBuilder.build());
        }
    }

    private Map<String, Object> downloadLogFileAuditParams(String logType, LocalDate date, String fileName) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("LOG_TYPE", logType);
        // LocalDate.toString gives the ISO yyyy-MM-dd form, the same format the date request
        // parameter is parsed with.
        params.put("LOG_DATE", date.toString());
        // fileName is null on the initial call, so the FILENAME key is left out rather than stored
        // as null.
        if (fileName != null) {
            params.put("FILENAME", fileName);
        }
        return params;
    }

    /**
     * These handlers are declared on the controller, so Spring applies them only to exceptions
     * thrown by this controller's endpoints.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        // The same localized message is logged at info level and returned as the body of the 403
        // response.
        DBUtils.log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    /**
     * Spring picks the closest matching exception type, so these two ServiceException subtypes get
     * 404 rather than the 400 handler below.
     */
    @ExceptionHandler({LogFileNotFoundException.class, LogTypeNotFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public RestResult handleLogFileNotFoundException(ServiceException e) {
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public RestResult handleServiceException(ServiceException e) {
        return new RestResult(false, e.getMessage());
    }

}
