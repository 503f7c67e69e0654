/*
 * Administrative REST endpoints at /applicationManagement/onedrive list, read, create, update and
 * delete OneDrive application entries, and offer a connection test for a submitted configuration.
 * CRUD calls run the full-administration check first, then perform the service work inside a
 * Hibernate transaction and map entities to DTOs. For create, update and delete, an AuditBuilder
 * is prepared before the check, and the request attribute "audit" receives a failure record on
 * rejection or exception, or a success record once the transaction returns.
 * OneDriveApplicationException raised by these handlers becomes HTTP 400 with a RestResult
 * carrying its message.
 */
package com.valdador.pwfl.web.controller.api.administration.application.onedrive;

import com.valdador.pwfl.administration.application.onedrive.OneDriveApplication;
import com.valdador.pwfl.administration.application.onedrive.OneDriveApplicationConnectionResult;
import com.valdador.pwfl.administration.application.onedrive.OneDriveApplicationException;
import com.valdador.pwfl.administration.application.onedrive.OneDriveApplicationService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.web.dto.administration.application.onedrive.EditOneDriveApplicationDto;
import com.valdador.pwfl.web.dto.administration.application.onedrive.NewOneDriveApplicationDto;
import com.valdador.pwfl.web.dto.administration.application.onedrive.OneDriveApplicationDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.util.Comparator;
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
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping("/applicationManagement/onedrive")
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class OneDriveApplicationController {

    /**
     * Injected by the Lombok-generated constructor; no other per-controller state exists.
     */
    private final OneDriveApplicationService oneDriveApplicationService;
    private final AuthorizationHelper authorizationHelper;
    private final TransactionWrapper transactionWrapper;

    /////////////////////////////////////////////////////////////////
    // APPLICATION TESTING
    /////////////////////////////////////////////////////////////////

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "test")
    private OneDriveApplicationConnectionResult testConnection(@RequestBody OneDriveApplicationDto configurationDto) {
        // An empty callback means a rejected connection test leaves no audit attribute on the
        // request.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // The DTO is converted with toEntity and handed straight to the service; this endpoint
        // opens no transaction, calls no save and writes no audit.
        return oneDriveApplicationService.testApplication(configurationDto.toEntity());
    }

    /////////////////////////////////////////////////////////////////
    // CRUD
    /////////////////////////////////////////////////////////////////

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    private List<OneDriveApplicationDto> getAll() {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // DTOs are built inside the session and ordered by lower-cased name, so "zeta" and "Alpha"
        // return as Alpha, zeta.
        return transactionWrapper.doInHibernateTransaction((org.hibernate.Session session) -> oneDriveApplicationService.getAll().stream()
                .map(OneDriveApplicationDto::new)
                .sorted(Comparator.comparing(applicationDto -> StringUtils.lowerCase(applicationDto.getName())))
                .collect(Collectors.toList())
        );
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET, value = "/{id}")
    private OneDriveApplicationDto getById(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        return transactionWrapper.doInHibernateTransaction(session -> {
            // Reading and converting happen in one transaction so the DTO sees fully loaded entity
            // state.
            OneDriveApplication config = oneDriveApplicationService.get(id);
            return new OneDriveApplicationDto(config);
        });
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    private OneDriveApplicationDto create(@RequestBody NewOneDriveApplicationDto newApplicationDto, HttpServletRequest request) {
        // The audit params include authenticationId and directoryName as sent in the request,
        // before any of them are applied to an entity.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CREATE_ONE_DRIVE_APPLICATION)
                .params(new AuditParamsBuilder().param("id", newApplicationDto.getId())
                        .param("name", newApplicationDto.getName())
                        .param("defaultConfiguration", newApplicationDto.isDefaultConfiguration())
                        .param("authenticationId", newApplicationDto.getAuthenticationId())
                        .param("directoryName", newApplicationDto.getDirectoryName())
                        .build()
                );
        // On rejection the callback is the sole source of the failure audit for this create.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            OneDriveApplicationDto createdApplicationDto = transactionWrapper.doInHibernateTransaction(session -> {
                OneDriveApplication newApplication = new OneDriveApplication();
                // The create mapping copies id, name, the default flag and directoryName;
                // authenticationId appears only in the audit params.
                applyToEntity(newApplication, newApplicationDto);
                oneDriveApplicationService.save(newApplication);
                return new OneDriveApplicationDto(newApplication);
            });
            // Reached only when the transaction returned normally.
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return createdApplicationDto;
        } catch (Exception e) {
            // Overwrites any earlier audit value and rethrows the original exception, so the
            // handler below can still match OneDriveApplicationException.
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @RequestMapping(method = RequestMethod.PUT, value = "/{id}")
    @ResponseBody
    private OneDriveApplicationDto update(@PathVariable String id, @RequestBody EditOneDriveApplicationDto applicationDto, HttpServletRequest request) {
        // Held separately so change params can be appended once the stored entity is known.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_ONE_DRIVE_APPLICATION)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            OneDriveApplicationDto updatedApplicationDto = transactionWrapper.doInHibernateTransaction(session -> {
                OneDriveApplication application = oneDriveApplicationService.get(id);
                // Old values are read before applyToEntity mutates the entity; done afterwards,
                // each pair would show the new value twice.
                auditParamsBuilder.param("name", paramChange(application.getName(), applicationDto.getName()))
                        .param("defaultConfiguration", paramChange(application.getDefaultConfiguration(), applicationDto.isDefaultConfiguration()))
                        .param("directoryName", paramChange(application.getDirectoryName(), applicationDto.getDirectoryName()));
                // Replaces the builder's params, so any later success or failure audit includes
                // the changes; if get throws, only the id is recorded.
                auditBuilder.params(auditParamsBuilder.build());
                // The edit mapping leaves the id alone and changes name, the default flag and
                // directoryName, matching the three audited pairs.
                applyToEntity(application, applicationDto);
                oneDriveApplicationService.update(application);
                return new OneDriveApplicationDto(application);
            });
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return updatedApplicationDto;
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }


    @RequestMapping(method = RequestMethod.DELETE, value = "/{id}")
    @ResponseBody
    private void delete(@PathVariable String id, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_ONE_DRIVE_APPLICATION)
                .params(new AuditParamsBuilder().param("id", id)
                        .build()
                );
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            transactionWrapper.doInHibernateTransaction(session -> {
                // Loading first makes an unknown id fail inside the transaction, which is then
                // audited as a failure.
                OneDriveApplication config = oneDriveApplicationService.get(id);
                oneDriveApplicationService.delete(config);
            });
            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ExceptionHandler(value = OneDriveApplicationException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleConfigurationException(OneDriveApplicationException e) {
        // Info-level log, then RestResult(false, message) sent with status 400.
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /////////////////////////////////////////////////////////////////
    // HELPER METHODS
    /////////////////////////////////////////////////////////////////

    private void applyToEntity(OneDriveApplication entity, NewOneDriveApplicationDto dto) {
        // The create path is the only place an id is assigned from client input.
        entity.setId(dto.getId());
        entity.setName(dto.getName());
        entity.setDefaultConfiguration(dto.isDefaultConfiguration());
        entity.setDirectoryName(dto.getDirectoryName());
    }

    private void applyToEntity(OneDriveApplication entity, EditOneDriveApplicationDto dto) {
        entity.setName(dto.getName());
        entity.setDefaultConfiguration(dto.isDefaultConfiguration());
        entity.setDirectoryName(dto.getDirectoryName());
    }

    /**
     * Formats "old;new" with null shown as empty: directoryName going from "Files" to null becomes
     * "Files;", and a default flag from true to false becomes "true;false".
     */
    private String paramChange(Object oldValue, Object newValue) {
        return String.format("%s;%s", Objects.toString(oldValue, ""), Objects.toString(newValue, ""));
    }
}
