/*
 * Serves the administration endpoints for Microsoft Graph API authentication configurations:
 * listing them sorted by name, fetching one by id, creating, updating and deleting them, and
 * building an OAuth URL, testing or connecting from a configuration posted in the body. The class
 * is a plain controller, so each handler, including the exception handler, carries its own
 * response-body annotation to write its return value as the reply. Each endpoint asks the
 * authorization helper for full administration rights before touching the service. Create, update
 * and delete prepare an audit entry first and put it on the request under "audit", marked as
 * failure or success depending on how the call ends.
 */
package com.valdador.pwfl.web.controller.api.administration.authentication.microsoftGraphApi;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthentication;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthenticationException;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthenticationService;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiConnectionResult;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.web.dto.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthenticationDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping("/authenticationManagement/microsoftGraphApi")
@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class MicrosoftGraphApiAuthenticationController {

    /**
     * All persistence, OAuth URL and connection work is done by this service; the controller only
     * converts DTOs, checks rights and records audits.
     */
    private final MicrosoftGraphApiAuthenticationService microsoftGraphApiAuthenticationService;
    private final AuthorizationHelper authorizationHelper;

    /**
     * Maps each stored configuration to a DTO and sorts by the name property in ascending order
     * with case ignoring switched on.
     */
    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    private List<MicrosoftGraphApiAuthenticationDto> getAll() {
        // Nothing is audited for this read, so the callback is empty.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        return microsoftGraphApiAuthenticationService
                .getAll().stream()
                .map(MicrosoftGraphApiAuthenticationDto::new)
                .sorted(DtoComparator.of(MicrosoftGraphApiAuthenticationDto.class, "name", SortDirection.ASC).withIgnoreCase(true))
                .collect(Collectors.toList());
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "getOauthUrl")
    private String getOauthUrl(@RequestBody MicrosoftGraphApiAuthenticationDto configurationDto, HttpSession httpSession) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // The body is converted to an entity without saving it, so the URL reflects the settings
        // in the request rather than a stored record.
        MicrosoftGraphApiAuthentication configuration = configurationDto.toEntity();
        // The callback takes a code only with this state, kept in the administrator's session.
        String state = UUID.randomUUID().toString();
        httpSession.setAttribute("microsoft_graph_api_oauth_state", state);
        // Appending with "&" relies on the service returning a URL that already has a query part.
        return microsoftGraphApiAuthenticationService.getOauthUrl(configuration) + "&state=" + state;
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "test")
    private MicrosoftGraphApiConnectionResult testConnection(@RequestBody MicrosoftGraphApiAuthenticationDto configurationDto) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // The test runs against the unsaved configuration from the body; its result object is
        // passed back unchanged.
        MicrosoftGraphApiAuthentication configuration = configurationDto.toEntity();
        return microsoftGraphApiAuthenticationService.testConnection(configuration);
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "connect")
    private MicrosoftGraphApiConnectionResult connect(@RequestBody MicrosoftGraphApiAuthenticationDto configurationDto) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Connecting also uses the configuration as posted, not a stored one looked up by id.
        MicrosoftGraphApiAuthentication configuration = configurationDto.toEntity();
        return microsoftGraphApiAuthenticationService.connect(configuration);
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET, value = "/{id}")
    private MicrosoftGraphApiAuthenticationDto getById(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // An id the service cannot resolve is handled by the service; this method only wraps its
        // result in a DTO.
        MicrosoftGraphApiAuthentication config = microsoftGraphApiAuthenticationService.get(id);
        return new MicrosoftGraphApiAuthenticationDto(config);
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST)
    private MicrosoftGraphApiAuthenticationDto create(@RequestBody MicrosoftGraphApiAuthenticationDto newConfigurationDto, HttpServletRequest request) {
        // Built before the rights check so a rejected request can still be audited with the posted
        // id and name.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CREATE_MICROSOFT_GRAPH_API_AUTHENTICATION)
                .params(getAuditParams(newConfigurationDto));
        // The callback stores a failure audit on the request, so a denied create leaves a failure
        // record.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            MicrosoftGraphApiAuthentication newConfiguration = newConfigurationDto.toEntity();

            // The success audit is set only once saving has returned without an exception.
            microsoftGraphApiAuthenticationService.save(newConfiguration);

            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new MicrosoftGraphApiAuthenticationDto(newConfiguration);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.PATCH)
    private MicrosoftGraphApiAuthenticationDto update(@RequestBody MicrosoftGraphApiAuthenticationDto configurationDto, HttpServletRequest request) {
        // The update audit begins with just the id; the name change is added later, once the old
        // record has been read.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_MICROSOFT_GRAPH_API_AUTHENTICATION);
        Map<String, Object> params = new LinkedHashMap<>();
        // Missing ids are recorded as an empty string instead of null.
        params.put("id", Objects.toString(configurationDto.getId(), ""));
        auditBuilder.params(params);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The stored version is read first so the audit can compare its name with the posted
            // one.
            MicrosoftGraphApiAuthentication oldConfiguration = microsoftGraphApiAuthenticationService.get(configurationDto.getId());
            MicrosoftGraphApiAuthentication newConfiguration = configurationDto.toEntity();

            // Adds "name" after "id" in the insertion-ordered map, then gives the map to the
            // builder again so the entry surely includes it.
            params.putAll(getUpdateAuditParams(oldConfiguration, newConfiguration));
            auditBuilder.params(params);

            // The update uses the entity built from the body, so every field comes from the
            // request.
            microsoftGraphApiAuthenticationService.update(newConfiguration);

            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new MicrosoftGraphApiAuthenticationDto(newConfiguration);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.DELETE, value = "/{id}")
    private void delete(@PathVariable String id, HttpServletRequest request) {
        // Only the path id is audited for deletes.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_MICROSOFT_GRAPH_API_AUTHENTICATION)
                .params(ImmutableMap.of("id", id));
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // Deletion takes the loaded entity, so the lookup by id must succeed before anything
            // is removed.
            MicrosoftGraphApiAuthentication config = microsoftGraphApiAuthenticationService.get(id);
            microsoftGraphApiAuthenticationService.delete(config);

            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    /**
     * Catches Microsoft Graph API authentication exceptions thrown by this controller's handlers,
     * logs the message at info and answers 400 with a failed RestResult holding that message.
     */
    @ExceptionHandler(MicrosoftGraphApiAuthenticationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleConfigurationException(MicrosoftGraphApiAuthenticationException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Gives the create audit its id and name parameters in that order, each null replaced by an
     * empty string.
     */
    private Map<String, Object> getAuditParams(MicrosoftGraphApiAuthenticationDto configDto) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", Objects.toString(configDto.getId(), ""));
        params.put("name", Objects.toString(configDto.getName(), ""));
        return params;
    }

    /**
     * Only the name is compared for update audits; other fields changed by the update are not
     * recorded.
     */
    private Map<String, Object> getUpdateAuditParams(MicrosoftGraphApiAuthentication oldConfiguration, MicrosoftGraphApiAuthentication newConfiguration) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", getChangeString(oldConfiguration, newConfiguration, MicrosoftGraphApiAuthentication::getName));
        return params;
    }

    /**
     * Applies the getter to the old and new configuration and formats "old;new"; renaming "Mail"
     * to "Mail2" yields "Mail;Mail2", and a null value becomes empty.
     */
    private String getChangeString(MicrosoftGraphApiAuthentication oldConfiguration, MicrosoftGraphApiAuthentication newConfiguration,
                                   Function<MicrosoftGraphApiAuthentication, Object> valueFunction) {
        String oldValue = Objects.toString(valueFunction.apply(oldConfiguration), "");
        String newValue = Objects.toString(valueFunction.apply(newConfiguration), "");
        return String.format("%s;%s", oldValue, newValue);
    }

}
