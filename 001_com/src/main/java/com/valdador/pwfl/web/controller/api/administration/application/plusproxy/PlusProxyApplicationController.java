/*
 * Serves an administrator-only REST resource for listing, fetching, creating, updating and
 * deleting plus-proxy application records, and hands the data work to PlusProxyApplicationService.
 * Every endpoint first calls AuthorizationHelper.assertFullAdministrationRights. The write
 * endpoints also build an audit entry and store its success or failure form under the request
 * attribute "audit", depending on whether the service call returned or threw. Exceptions are
 * rethrown unchanged, so the two handlers at the end can turn the plus-proxy exception types into
 * a RestResult body with status 400 or 404.
 */
package com.valdador.pwfl.web.controller.api.administration.application.plusproxy;

import com.valdador.pwfl.administration.application.plusproxy.EditPlusProxyApplicationDto;
import com.valdador.pwfl.administration.application.plusproxy.PlusProxyApplicationDto;
import com.valdador.pwfl.administration.application.plusproxy.PlusProxyApplicationException;
import com.valdador.pwfl.administration.application.plusproxy.PlusProxyApplicationNotFoundException;
import com.valdador.pwfl.administration.application.plusproxy.PlusProxyApplicationService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

import static java.util.Comparator.comparing;
import static org.springframework.web.bind.annotation.RequestMethod.DELETE;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

@Controller
@RequestMapping(value = "/applicationManagement/plusproxy")
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class PlusProxyApplicationController {

    private final PlusProxyApplicationService plusProxyApplicationService;
    private final AuthorizationHelper authorizationHelper;

    @ResponseBody
    @RequestMapping(method = GET)
    private List<PlusProxyApplicationDto> getAll() {
        // The read endpoints pass an empty callback, so unlike the write endpoints they store no
        // audit attribute of their own.
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // Sorting uses the lower-cased name, so the order ignores case: "alpha" comes before
        // "Beta", where plain string order would put "Beta" first.
        return plusProxyApplicationService.getAll()
                .stream()
                .sorted(comparing(applicationDto -> StringUtils.lowerCase(applicationDto.name())))
                .collect(Collectors.toList());
    }

    @ResponseBody
    @RequestMapping(method = GET, value = "/{id}")
    private PlusProxyApplicationDto getById(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // An unknown id becomes PlusProxyApplicationNotFoundException, which the handler at the
        // end answers with status 404.
        return plusProxyApplicationService.findById(id)
                .orElseThrow(() -> new PlusProxyApplicationNotFoundException(id));
    }

    @RequestMapping(method = POST)
    @ResponseBody
    private PlusProxyApplicationDto create(@RequestBody PlusProxyApplicationDto newApplicationDto,
                                           HttpServletRequest request) {
        // The audit parameters are taken from the request body before the rights check, so a
        // refused create is still recorded with the id, name, url and default configuration it
        // tried to use.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CREATE_PLUS_PROXY_APPLICATION)
                .params(new AuditParamsBuilder()
                        .param("id", newApplicationDto.id())
                        .param("name", newApplicationDto.name())
                        .param("url", newApplicationDto.url())
                        .param("defaultConfiguration", newApplicationDto.defaultConfiguration())
                        .build());
        // The callback stores the failure audit, and it is passed here before any service call is
        // made.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));

        try {
            PlusProxyApplicationDto createdApplication = plusProxyApplicationService.create(newApplicationDto);
            request.setAttribute("audit", auditBuilder.buildSuccess());

            return createdApplication;
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @RequestMapping(method = PUT, value = "/{id}")
    @ResponseBody
    private PlusProxyApplicationDto update(@PathVariable String id,
                                           @RequestBody EditPlusProxyApplicationDto applicationDto,
                                           HttpServletRequest request) {
        // The params builder is kept in a variable because more parameters are added to it once
        // the current record is known.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("id", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_PLUS_PROXY_APPLICATION)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() ->
                request.setAttribute("audit", auditBuilder.buildFailure()));

        try {
            // The current record is read first to get the old values; if it is missing, the
            // failure audit carries only the id, since nothing else has been added yet.
            PlusProxyApplicationDto applicationBeforeUpdate = plusProxyApplicationService.findById(id)
                    .orElseThrow(() -> new PlusProxyApplicationNotFoundException(id));
            auditParamsBuilder
                    .param("name", paramChange(applicationBeforeUpdate.name(), applicationDto.name()))
                    .param("url", paramChange(applicationBeforeUpdate.url(), applicationDto.url()))
                    .param("defaultConfiguration", paramChange(applicationBeforeUpdate.defaultConfiguration(),
                            applicationDto.defaultConfiguration()));
            // The audit params are set again from a fresh build, so the success or failure entry
            // holds each "old;new" pair and not only the id.
            auditBuilder.params(auditParamsBuilder.build());

            PlusProxyApplicationDto updatedPlusProxyApplication = plusProxyApplicationService.update(id, applicationDto);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return updatedPlusProxyApplication;
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @RequestMapping(method = DELETE, value = "/{id}")
    @ResponseBody
    private void delete(@PathVariable String id,
                        HttpServletRequest request) {
        // A delete audits only the id, because the record is not looked up before it is removed.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_PLUS_PROXY_APPLICATION)
                .params(new AuditParamsBuilder()
                        .param("id", id)
                        .build());
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));

        try {
            plusProxyApplicationService.delete(id);
            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    /**
     * Joins the two values as "old;new" and writes null as empty text: old "Proxy A" and new null
     * give "Proxy A;".
     */
    private String paramChange(Object oldValue, Object newValue) {
        return String.format("%s;%s", Objects.toString(oldValue, ""), Objects.toString(newValue, ""));
    }


    /**
     * Turns a PlusProxyApplicationException from this controller's handler methods into status 400
     * with RestResult(false, message), and logs the message at info level.
     */
    @ExceptionHandler(PlusProxyApplicationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleConfigurationException(PlusProxyApplicationException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Answers not-found lookups with status 404, using the same body shape as the handler above.
     */
    @ExceptionHandler(PlusProxyApplicationNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public RestResult handleNotFoundConfigurationException(PlusProxyApplicationNotFoundException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

}
