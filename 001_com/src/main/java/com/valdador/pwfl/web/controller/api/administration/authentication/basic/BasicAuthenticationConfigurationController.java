/*
 * Exposes an administrator-only REST resource for basic-authentication configurations: a sortable
 * list, lookup by id, create, update and delete, each handed to
 * BasicAuthenticationConfigurationService. Requests arrive as BasicAuthenticationConfigurationDto
 * and are turned into BasicAuthenticationConfiguration entities for the service; entities are
 * wrapped back into DTOs for the reply. Each write first calls
 * AuthorizationHelper.assertFullAdministrationRights with a callback that stores a failure audit.
 * It then stores the success or failure form of the audit under the request attribute named by
 * AUDIT, depending on whether the service call returned or threw.
 */
package com.valdador.pwfl.web.controller.api.administration.authentication.basic;

import com.google.common.collect.ImmutableMap;
import com.valdador.plugin.dashboard.web.support.RestResult;
import com.valdador.pwfl.administration.authentication.basic.BasicAuthenticationConfiguration;
import com.valdador.pwfl.administration.authentication.basic.BasicAuthenticationConfigurationException;
import com.valdador.pwfl.administration.authentication.basic.BasicAuthenticationConfigurationService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.web.dto.administration.authentication.basic.BasicAuthenticationConfigurationDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import javax.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

import static java.util.stream.Collectors.toList;

@Controller
@RequestMapping(value = "/authenticationManagement/basic")
@Slf4j
public class BasicAuthenticationConfigurationController {

    /**
     * Request attribute name under which every write endpoint stores its audit entry.
     */
    private static final String AUDIT = "audit";

    /**
     * Both collaborators are injected into fields, so the class declares no constructor of its
     * own.
     */
    @Autowired
    private BasicAuthenticationConfigurationService basicAuthenticationConfigurationService;
    @Autowired
    private AuthorizationHelper authorizationHelper;


    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    private List<BasicAuthenticationConfigurationDto> getAll(
            @RequestParam(required = false, defaultValue = "name") String orderBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection
    ) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // With no query parameters the list is ordered by "name" ascending; orderBy is passed to
        // Sorter as given, without any check in this method.
        Sorter sorter = new Sorter(orderBy, orderDirection);

        return basicAuthenticationConfigurationService
                .getAll(sorter)
                .stream()
                .map(BasicAuthenticationConfigurationDto::new)
                .collect(toList());
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "")
    private BasicAuthenticationConfigurationDto create(
            @RequestBody BasicAuthenticationConfigurationDto basicAuthenticationConfigurationDto,
            HttpServletRequest request) {
        // Audit params are read from the body before the rights check, so a refused create is
        // still recorded with its id, name and username.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CREATE_BASIC_AUTHENTICATION_CONFIGURATION)
                .params(getAuditParams(basicAuthenticationConfigurationDto));

        authorizationHelper.assertFullAdministrationRights(() ->
                request.setAttribute(AUDIT, auditBuilder.buildFailure()));

        try {
            // The DTO is converted once, and that same entity object is saved and then wrapped for
            // the reply, so the response reflects the entity as it stands after save rather than
            // the raw request body.
            BasicAuthenticationConfiguration basicAuthenticationConfiguration = basicAuthenticationConfigurationDto.toEntity();
            basicAuthenticationConfigurationService.save(basicAuthenticationConfiguration);
            request.setAttribute(AUDIT, auditBuilder.buildSuccess());
            return new BasicAuthenticationConfigurationDto(basicAuthenticationConfiguration);

        } catch (Exception e) {
            // On any exception the failure audit replaces whatever was stored before, and the
            // exception is rethrown for the handler at the end.
            request.setAttribute(AUDIT, auditBuilder.buildFailure());
            throw e;
        }

    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET, value = "/{id}")
    private BasicAuthenticationConfigurationDto getById(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // This method adds no not-found handling; what happens for an unknown id is left to the
        // service's get.
        BasicAuthenticationConfiguration basicAuthenticationConfiguration = basicAuthenticationConfigurationService.get(id);

        return new BasicAuthenticationConfigurationDto(basicAuthenticationConfiguration);
    }

    /**
     * Unlike the other endpoints, update takes the id from the body rather than the path and is
     * mapped to PATCH on the collection URL.
     */
    @ResponseBody
    @RequestMapping(method = RequestMethod.PATCH, value = "")
    private BasicAuthenticationConfigurationDto update(
            @RequestBody BasicAuthenticationConfigurationDto basicAuthenticationConfigurationDto,
            HttpServletRequest request
    ) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_BASIC_AUTHENTICATION_CONFIGURATION);
        // The params map is mutable and keeps insertion order, so the id stays first and the name
        // and username changes can be appended after the old record is read.
        Map<String, Object> params = new LinkedHashMap<>();
        // A missing id is audited as empty text rather than null.
        params.put("id", Objects.toString(basicAuthenticationConfigurationDto.getId(), ""));
        auditBuilder.params(params);

        authorizationHelper.assertFullAdministrationRights(() ->
                request.setAttribute(AUDIT, auditBuilder.buildFailure()));

        try {
            // The stored record is loaded before anything changes, so the audit can compare it
            // with the incoming values.
            BasicAuthenticationConfiguration oldConfiguration = basicAuthenticationConfigurationService.get(basicAuthenticationConfigurationDto.getId());
            BasicAuthenticationConfiguration newConfiguration = basicAuthenticationConfigurationDto.toEntity();

            // After this step, params holds the id and then name and username as "old;new"
            // strings; it is passed to the builder again so the final audit uses the full map.
            params.putAll(getUpdateAuditParams(oldConfiguration, newConfiguration));
            auditBuilder.params(params);

            basicAuthenticationConfigurationService.update(newConfiguration);
            request.setAttribute(AUDIT, auditBuilder.buildSuccess());

            // The reply is built from the entity made from the request, not re-read from the
            // service.
            return new BasicAuthenticationConfigurationDto(newConfiguration);
        } catch (Exception e) {
            request.setAttribute(AUDIT, auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.DELETE, value = "/{id}")
    private void delete(@PathVariable String id,
                        HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_BASIC_AUTHENTICATION_CONFIGURATION)
                .params(ImmutableMap.of("id", id));

        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute(AUDIT, auditBuilder.buildFailure()));

        try {
            // The entity is fetched first because the service's delete takes the entity rather
            // than the id.
            BasicAuthenticationConfiguration basicAuthenticationConfiguration = basicAuthenticationConfigurationService.get(id);
            basicAuthenticationConfigurationService.delete(basicAuthenticationConfiguration);
            request.setAttribute(AUDIT, auditBuilder.buildSuccess());

        } catch (Exception e) {
            request.setAttribute(AUDIT, auditBuilder.buildFailure());
            throw e;
        }
    }

    /**
     * Null DTO fields are written as empty text, so the map always has exactly the three keys id,
     * name and username, in that order.
     */
    private Map<String, Object> getAuditParams(BasicAuthenticationConfigurationDto basicAuthenticationConfigurationDto) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", Objects.toString(basicAuthenticationConfigurationDto.getId(), ""));
        params.put("name", Objects.toString(basicAuthenticationConfigurationDto.getName(), ""));
        params.put("username", Objects.toString(basicAuthenticationConfigurationDto.getUsername(), ""));
        return params;
    }

    /**
     * Only name and username are compared for the update audit, and each entry is built by
     * getChangeString.
     */
    private Map<String, Object> getUpdateAuditParams(BasicAuthenticationConfiguration oldConfiguration, BasicAuthenticationConfiguration newConfiguration) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", getChangeString(oldConfiguration, newConfiguration, BasicAuthenticationConfiguration::getName));
        params.put("username", getChangeString(oldConfiguration, newConfiguration, BasicAuthenticationConfiguration::getUsername));
        return params;
    }

    /**
     * Applies the same getter to both entities and joins the results as "old;new", with null as
     * empty text: a name changed from "ldap-a" to "ldap-b" gives "ldap-a;ldap-b".
     */
    private String getChangeString(BasicAuthenticationConfiguration oldConfiguration, BasicAuthenticationConfiguration newConfiguration, Function<BasicAuthenticationConfiguration, Object> valueFunction) {
        String oldValue = Objects.toString(valueFunction.apply(oldConfiguration), "");
        String newValue = Objects.toString(valueFunction.apply(newConfiguration), "");
        return String.format("%s;%s", oldValue, newValue);
    }

    /**
     * Maps the configuration exception to status 400, logs its message at info level and returns
     * it in RestResult(false, message); no other exception type is handled here.
     */
    @ExceptionHandler(BasicAuthenticationConfigurationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleConfigurationException(BasicAuthenticationConfigurationException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

}
