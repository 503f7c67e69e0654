/*
 * Exposes the administration REST endpoints for stored Google API authentication configurations:
 * listing, reading, creating, updating and deleting them, plus building an OAuth URL, connecting
 * and testing a connection from a configuration sent in the body. Every endpoint first calls the
 * authorization helper for full administration rights, and all work is then delegated to the
 * service. The create, update and delete endpoints build an audit entry before that check and
 * store it on the request under "audit", as a failure or a success, so a record is left on every
 * path. Service exceptions of the Google API authentication type are turned into a 400 reply.
 */
package com.valdador.pwfl.web.controller.api.administration.authentication.googleApi;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthentication;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthenticationException;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthenticationService;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiConnectionResult;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.web.dto.administration.authentication.googleApi.GoogleApiAuthenticationDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;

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
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(hidden = true)
@RestController
@RequestMapping("/authenticationManagement/googleApi")
@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class GoogleApiAuthenticationController {

    /**
     * Every endpoint delegates loading, saving, deleting, OAuth URL building and connection work
     * to this service after the rights check.
     */
    private final GoogleApiAuthenticationService googleApiAuthenticationService;
    private final AuthorizationHelper authorizationHelper;

    /**
     * Returns all configurations as DTOs, ordered by the DTO comparator on the name property,
     * ascending, with case ignoring turned on.
     */
    @GetMapping
    private List<GoogleApiAuthenticationDto> getAll() {
        // Read endpoints pass an empty callback, so no audit entry is stored for them.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        return googleApiAuthenticationService
                .getAll().stream()
                .map(GoogleApiAuthenticationDto::new)
                .sorted(DtoComparator.of(GoogleApiAuthenticationDto.class, "name", SortDirection.ASC).withIgnoreCase(true))
                .collect(Collectors.toList());
    }

    @GetMapping("/{id}")
    private GoogleApiAuthenticationDto getById(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Whatever the service does for an unknown id is what reaches the caller; the DTO is built
        // from its result as is.
        GoogleApiAuthentication config = googleApiAuthenticationService.get(id);
        return new GoogleApiAuthenticationDto(config);
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "getOauthUrl")
    private String getOauthUrl(@RequestBody GoogleApiAuthenticationDto configurationDto, HttpSession httpSession) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // The configuration comes straight from the request body and is not saved here, so an
        // OAuth URL can be made for settings not yet stored.
        GoogleApiAuthentication configuration = configurationDto.toEntity();
        // The callback takes a code only with this state, kept in the administrator's session.
        String state = UUID.randomUUID().toString();
        httpSession.setAttribute("google_api_oauth_state", state);
        // The state is joined with "&", so the service's URL is expected to already carry a query
        // string.
        return googleApiAuthenticationService.getOauthUrl(configuration) + "&state=" + state;
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "connect")
    private GoogleApiConnectionResult connect(@RequestBody GoogleApiAuthenticationDto configurationDto) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Like the test endpoint, this works on the unsaved configuration from the body and
        // returns the service's result object as is.
        GoogleApiAuthentication configuration = configurationDto.toEntity();
        return googleApiAuthenticationService.connect(configuration);
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "test")
    private GoogleApiConnectionResult testConnection(@RequestBody GoogleApiAuthenticationDto configurationDto) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        GoogleApiAuthentication configuration = configurationDto.toEntity();
        return googleApiAuthenticationService.testConnection(configuration);
    }

    @PostMapping
    private GoogleApiAuthenticationDto create(@RequestBody GoogleApiAuthenticationDto newConfigurationDto, HttpServletRequest request) {
        // The audit entry is built before the rights check so the callback below can record a
        // failure with the id and name from the body.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CREATE_GOOGLE_API_AUTHENTICATION)
                .params(getAuditParams(newConfigurationDto));
        // The callback given to the helper stores a failure audit on the request; the read
        // endpoints pass none.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            GoogleApiAuthentication newConfiguration = newConfigurationDto.toEntity();

            googleApiAuthenticationService.save(newConfiguration);

            // A success audit is stored only after the save has returned, so the returned DTO is
            // built from the saved entity.
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new GoogleApiAuthenticationDto(newConfiguration);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @PatchMapping
    private GoogleApiAuthenticationDto update(@RequestBody GoogleApiAuthenticationDto configurationDto, HttpServletRequest request) {
        // Only the id is known before the rights check, so the audit starts with that alone and
        // gains the name change once both configurations are loaded.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_GOOGLE_API_AUTHENTICATION);
        Map<String, Object> params = new LinkedHashMap<>();
        // A null id is audited as an empty string.
        params.put("id", Objects.toString(configurationDto.getId(), ""));
        auditBuilder.params(params);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The stored configuration is loaded before the new one is built so the audit can show
            // the name before and after.
            GoogleApiAuthentication oldConfiguration = googleApiAuthenticationService.get(configurationDto.getId());
            GoogleApiAuthentication newConfiguration = configurationDto.toEntity();

            params.putAll(getUpdateAuditParams(oldConfiguration, newConfiguration));
            // The map is handed to the builder again after the name change is added, so the entry
            // holds it whether the builder kept the map or a copy.
            auditBuilder.params(params);

            googleApiAuthenticationService.update(newConfiguration);

            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new GoogleApiAuthenticationDto(newConfiguration);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @DeleteMapping("/{id}")
    private void delete(@PathVariable String id, HttpServletRequest request) {
        // The delete audit carries only the id from the path.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_GOOGLE_API_AUTHENTICATION)
                .params(ImmutableMap.of("id", id));
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The configuration is loaded by id and that entity, not the id, is passed to delete.
            GoogleApiAuthentication config = googleApiAuthenticationService.get(id);
            googleApiAuthenticationService.delete(config);

            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    /**
     * Turns a Google API authentication exception from these endpoints into a 400 reply with a
     * failed RestResult carrying the exception message, logged at info level.
     */
    @ExceptionHandler(GoogleApiAuthenticationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public RestResult handleConfigurationException(GoogleApiAuthenticationException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Builds the create audit parameters in a fixed order, id then name, writing an empty string
     * for any null value.
     */
    private Map<String, Object> getAuditParams(GoogleApiAuthenticationDto configDto) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", Objects.toString(configDto.getId(), ""));
        params.put("name", Objects.toString(configDto.getName(), ""));
        return params;
    }

    private Map<String, Object> getUpdateAuditParams(GoogleApiAuthentication oldConfiguration, GoogleApiAuthentication newConfiguration) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", getChangeString(oldConfiguration, newConfiguration, GoogleApiAuthentication::getName));
        return params;
    }

    /**
     * Reads one value from both configurations and joins them as "old;new", with null as empty; a
     * name changed from null to "Drive" gives ";Drive".
     */
    private String getChangeString(GoogleApiAuthentication oldConfiguration, GoogleApiAuthentication newConfiguration, Function<GoogleApiAuthentication, Object> valueFunction) {
        String oldValue = Objects.toString(valueFunction.apply(oldConfiguration), "");
        String newValue = Objects.toString(valueFunction.apply(newConfiguration), "");
        return String.format("%s;%s", oldValue, newValue);
    }

}
