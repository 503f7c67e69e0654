/*
 * Administrative REST endpoints at /applicationManagement/googleDrive list, read, create, update
 * and delete Google Drive application entries. Each endpoint first calls the full-administration
 * check, then does its service work inside a Hibernate transaction and returns DTOs built from the
 * entities. The mutating endpoints build an AuditBuilder up front and store a success or failure
 * audit in the request attribute "audit": on a rejected check, on an exception, or after the
 * transaction returns. GoogleDriveApplicationException from these handlers becomes a 400 response
 * carrying a RestResult with the exception message.
 */
package com.valdador.pwfl.web.controller.api.administration.application.googledrive;

import com.valdador.pwfl.administration.application.googledrive.GoogleDriveApplication;
import com.valdador.pwfl.administration.application.googledrive.GoogleDriveApplicationException;
import com.valdador.pwfl.administration.application.googledrive.GoogleDriveApplicationService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.web.dto.administration.application.googledrive.EditGoogleDriveApplicationDto;
import com.valdador.pwfl.web.dto.administration.application.googledrive.GoogleDriveApplicationDto;
import com.valdador.pwfl.web.dto.administration.application.googledrive.NewGoogleDriveApplicationDto;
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
@RequestMapping("/applicationManagement/googleDrive")
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class GoogleDriveApplicationController {

    /**
     * Collaborators injected through the Lombok-generated constructor; the controller keeps no
     * other state between requests.
     */
    private final GoogleDriveApplicationService googleDriveApplicationService;
    private final AuthorizationHelper authorizationHelper;
    private final TransactionWrapper transactionWrapper;

    /////////////////////////////////////////////////////////////////
    // CRUD
    /////////////////////////////////////////////////////////////////

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    private List<GoogleDriveApplicationDto> getAll() {
        // Read endpoints pass an empty callback to the check, so a rejected read stores no audit
        // attribute on the request.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Entities are mapped to DTOs while the session is still open, then sorted by lower-cased
        // name, so names "beta" and "Alpha" come back as Alpha, beta regardless of case.
        return transactionWrapper.doInHibernateTransaction((org.hibernate.Session session) -> googleDriveApplicationService.getAll().stream()
                .map(GoogleDriveApplicationDto::new)
                .sorted(Comparator.comparing(applicationDto -> StringUtils.lowerCase(applicationDto.getName())))
                .collect(Collectors.toList())
        );
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET, value = "/{id}")
    private GoogleDriveApplicationDto getById(@PathVariable String id) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        return transactionWrapper.doInHibernateTransaction(session -> {
            // Lookup and DTO construction share one transaction, so the DTO can read entity state
            // before the session closes.
            GoogleDriveApplication config = googleDriveApplicationService.get(id);
            return new GoogleDriveApplicationDto(config);
        });
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    private GoogleDriveApplicationDto create(@RequestBody NewGoogleDriveApplicationDto newApplicationDto, HttpServletRequest request) {
        // The builder is created before the authorization check because the check's callback needs
        // it; its params hold the requested values, not stored ones.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CREATE_GOOGLE_DRIVE_APPLICATION)
                .params(new AuditParamsBuilder().param("id", newApplicationDto.getId())
                        .param("name", newApplicationDto.getName())
                        .param("defaultConfiguration", newApplicationDto.isDefaultConfiguration())
                        .param("displayWithoutGrants", newApplicationDto.isDisplayWithoutGrants())
                        .build()
                );
        // The callback stores a failure audit on the request; it is the only place a rejected
        // create gets audited.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The new entity is filled from the DTO, saved and turned back into a DTO within the
            // same transaction.
            GoogleDriveApplicationDto createdApplicationDto = transactionWrapper.doInHibernateTransaction(session -> {
                GoogleDriveApplication newApplication = new GoogleDriveApplication();
                applyToEntity(newApplication, newApplicationDto);
                googleDriveApplicationService.save(newApplication);
                return new GoogleDriveApplicationDto(newApplication);
            });
            // Success is recorded only once the transaction has returned without throwing.
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return createdApplicationDto;
        } catch (Exception e) {
            // The failure audit replaces any earlier value, and the rethrow keeps the original
            // exception type, so the exception handler below can still turn a
            // GoogleDriveApplicationException into a 400.
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @RequestMapping(method = RequestMethod.PUT, value = "/{id}")
    @ResponseBody
    private GoogleDriveApplicationDto update(@PathVariable String id, @RequestBody EditGoogleDriveApplicationDto applicationDto, HttpServletRequest request) {
        // The params builder is kept in a variable so the transaction can add change params to it
        // after the entity is loaded.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_GOOGLE_DRIVE_APPLICATION)
                .params(auditParamsBuilder.build());
        // If this check rejects the caller, the failure audit holds only the id, since no entity
        // has been loaded yet.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            GoogleDriveApplicationDto updatedApplicationDto = transactionWrapper.doInHibernateTransaction(session -> {
                GoogleDriveApplication application = googleDriveApplicationService.get(id);
                // Old and new values are captured before applyToEntity overwrites the entity;
                // swapping these steps would log the new value on both sides.
                auditParamsBuilder.param("name", paramChange(application.getName(), applicationDto.getName()))
                        .param("defaultConfiguration", paramChange(application.getDefaultConfiguration(), applicationDto.isDefaultConfiguration()))
                        .param("displayWithoutGrants", paramChange(application.isDisplayWithoutGrants(), applicationDto.isDisplayWithoutGrants()));
                // The params are rebuilt onto the shared builder, so both outcomes after this
                // point carry the old;new pairs; if get throws first, the audit still has only the
                // id.
                auditBuilder.params(auditParamsBuilder.build());
                applyToEntity(application, applicationDto);
                // The id is never changed by an update; only name and the two flags are copied.
                googleDriveApplicationService.update(application);
                return new GoogleDriveApplicationDto(application);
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
                .type(AuditTypes.AUDIT_DELETE_GOOGLE_DRIVE_APPLICATION)
                .params(new AuditParamsBuilder().param("id", id)
                        .build()
                );
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            transactionWrapper.doInHibernateTransaction(session -> {
                // The entity is loaded before deletion, so an unknown id fails inside the
                // transaction and is audited as a failure.
                GoogleDriveApplication config = googleDriveApplicationService.get(id);
                googleDriveApplicationService.delete(config);
            });
            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ExceptionHandler(value = GoogleDriveApplicationException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleConfigurationException(GoogleDriveApplicationException e) {
        // Logged at info level and answered with RestResult(false, message) under HTTP 400.
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /////////////////////////////////////////////////////////////////
    // HELPER METHODS
    /////////////////////////////////////////////////////////////////

    private void applyToEntity(GoogleDriveApplication entity, NewGoogleDriveApplicationDto dto) {
        // Only the create path copies an id from the request; the edit variant below leaves it
        // untouched.
        entity.setId(dto.getId());
        entity.setName(dto.getName());
        entity.setDefaultConfiguration(dto.isDefaultConfiguration());
        entity.setDisplayWithoutGrants(dto.isDisplayWithoutGrants());
    }

    private void applyToEntity(GoogleDriveApplication entity, EditGoogleDriveApplicationDto dto) {
        entity.setName(dto.getName());
        entity.setDefaultConfiguration(dto.isDefaultConfiguration());
        entity.setDisplayWithoutGrants(dto.isDisplayWithoutGrants());
    }

    /**
     * Joins old and new values as "old;new", mapping null to an empty string: a name changed from
     * null to "Docs" is recorded as ";Docs", and a flag from false to true as "false;true".
     */
    private String paramChange(Object oldValue, Object newValue) {
        return String.format("%s;%s", Objects.toString(oldValue, ""), Objects.toString(newValue, ""));
    }
}
