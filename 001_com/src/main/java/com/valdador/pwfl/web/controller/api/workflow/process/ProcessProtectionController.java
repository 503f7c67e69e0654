/*
 * Exposes administrator-only REST endpoints under a process definition's protections path for
 * reading, adding, editing, deleting and exporting per-user or per-group rights on that
 * definition. Every endpoint first calls the authorization helper's full-administration check. The
 * add, edit and delete handlers pass it a callback that records a failed audit entry, while the
 * read and export handlers pass a no-op. Mutating handlers require the body's process definition
 * id to be non-blank and equal to the path variable, force the entry to non-global, delegate to
 * the protection service, and record a success or failure audit around that call. Service and
 * argument errors become HTTP 400 and missing rights become HTTP 403 through the two local
 * exception handlers.
 */
package com.valdador.pwfl.web.controller.api.workflow.process;

import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_ADD_PROCESS_PROTECTION;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DELETE_PROCESS_PROTECTION;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_EDIT_PROCESS_PROTECTION;

import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.EntityRestResult;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.workflow.process.protections.ProcessProtectionDto;
import com.valdador.pwfl.workflow.process.protections.ProcessProtectionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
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

/**
 * Dependencies are the four final fields, injected through the Lombok-generated constructor marked
 * for autowiring. The class keeps no other state, so requests share nothing but these
 * collaborators.
 */
@Slf4j
@Controller
@RequestMapping("processes/definition/{processDefId}/protections")
@Api(tags = "process definitions")
@AllArgsConstructor(onConstructor = @__({@Autowired}))
public class ProcessProtectionController {

    // Source of all protection entries for a definition and target of add, edit and delete;
    // listing and export both read through it.
    private final ProcessProtectionService processProtectionService;
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;
    private final ExportService exportService;

    // Returns the global protection entry the service resolves for one user or group on this
    // definition, with resourceId and isGroup taken from query parameters. The rights check runs
    // with a no-op callback, so a denial here writes no audit.
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @RequestMapping(value = "global", method = RequestMethod.GET)
    public ProcessProtectionDto getGlobalProtection(@PathVariable String processDefId, @RequestParam String resourceId, @RequestParam boolean isGroup) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return processProtectionService.getGlobalProcessProtection(processDefId, resourceId, isGroup);
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    @ApiOperation(value = "(Admin) Downloading process definition protections", notes = "Retrieves a list of process definicion protections")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK")
    })
    public CountedResult<ProcessProtectionDto> getProcessProtections(@ApiParam(value = "Process definition id", required = true) @PathVariable String processDefId,
                                                                     @ApiParam(value = "Result number from which results are to be returned", required = true) @RequestParam Integer start,
                                                                     @ApiParam(value = "Number of returned results", required = true) @RequestParam Integer limit,
                                                                     @ApiParam(value = "Sort by", required = false, defaultValue = "resourceId") @RequestParam(required = false, defaultValue = "resourceId") String sortBy,
                                                                     @ApiParam(value = "Sort direction", required = false, defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        // Loads every protection for the definition and sorts the whole set in memory by the named
        // DTO property, ignoring case, before any paging. For example, sortBy=resourceId with DESC
        // orders entries by resource id descending, and the page is then cut from that ordered
        // list.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        List<ProcessProtectionDto> processProtections = processProtectionService.getProcessProtectionsForProcess(processDefId).stream()
                .sorted(DtoComparator.of(ProcessProtectionDto.class, sortBy, sortDirection).withIgnoreCase(true))
                .collect(Collectors.toList());
        // start and limit go to the paginator as an offset into the sorted list and a page size;
        // the counted result comes from the paginator.
        return Paginator.forAll(processProtections).pageByOffset(start, limit);
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @RequestMapping(method = RequestMethod.POST)
    public RestResult addProcessProtection(HttpServletRequest request, @RequestBody ProcessProtectionDto processProtectionDto,
                                           @PathVariable String processDefId) {
        // The audit parameters are built from the request body before the rights check, so even a
        // denied call is audited with the resource and every requested right.
        Map<String, Object> params = createAddProtectionAudit(processProtectionDto);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_ADD_PROCESS_PROTECTION)
                .params(params);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // The body must name the same definition as the path. A blank or different id skips the
        // service entirely and falls through to the invalid-definition ServiceException, which the
        // local handler turns into a 400.
        if (!StringUtils.isBlank(processProtectionDto.getProcessDefId()) && processProtectionDto.getProcessDefId().equals(processDefId)) {
            // Entries created here are always per-process, whatever isGlobal value the client
            // sent.
            processProtectionDto.setIsGlobal(false);
            Map<String, String> processProtections;
            try {
                processProtections = processProtectionService.addProcessProtection(processProtectionDto);
            } catch (Exception e) {
                auditBuilder.buildFailure(request);
                throw new ServiceException(e.getMessage(), e);
            }
            // Success is audited only after the service has returned; the map it produced becomes
            // the result payload.
            auditBuilder.buildSuccess(request);
            return EntityRestResult.success(processProtections);
        }
        throw new ServiceException(messageHelper.getMessage("Nieprawidlowa_definicja_procesu"));
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @RequestMapping(method = RequestMethod.PUT)
    public RestResult editProcessProtection(HttpServletRequest request, @RequestBody ProcessProtectionDto processProtectionDto,
                                            @PathVariable String processDefId) {
        // Unlike add, this audit starts with only its type. Parameters are attached once the
        // stored entry has been found, because the edit audit records old and new values side by
        // side.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_EDIT_PROCESS_PROTECTION);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        if (!StringUtils.isBlank(processProtectionDto.getProcessDefId()) && processProtectionDto.getProcessDefId().equals(processDefId)) {
            // Finds the stored non-global entry with the same resource id and the same user/group
            // flag. If none matches, orElseThrow raises a ServiceException with the not-found
            // message, which becomes a 400.
            ProcessProtectionDto protectionToChange = processProtectionService.getProcessProtectionsForProcess(processProtectionDto.getProcessDefId()).stream()
                    .filter(protection -> protection.getResourceId().equals(processProtectionDto.getResourceId()) && protection.getIsGroup().equals(processProtectionDto.getIsGroup()))
                    .filter(protection -> !protection.getIsGlobal())
                    .findFirst().orElseThrow(() -> new ServiceException(messageHelper.getMessage("Nie_znaleziono_uprawnien_do_zmiany")));

            auditBuilder.params(createEditProtectionAudit(protectionToChange, processProtectionDto));
            // As in add, the edited entry is forced to per-process before it reaches the service.
            processProtectionDto.setIsGlobal(false);
            try {
                // Both the service call and the success audit sit inside the try block. An
                // exception from either lands in the catch, which audits a failure and rethrows it
                // as ServiceException.
                processProtectionService.editProcessProtection(processProtectionDto);
                auditBuilder.buildSuccess(request);
                // Edit answers with a bare success flag, while add returns the service's map.
                return new RestResult(true);
            } catch (Exception e) {
                auditBuilder.buildFailure(request);
                throw new ServiceException(e.getMessage(), e);
            }
        }
        throw new ServiceException(messageHelper.getMessage("Nieprawidlowa_definicja_procesu"));
    }

    // Flattens the requested entry into audit parameters: resource id, group flag, definition id
    // and one key per right. BooleanUtils turns each Boolean into "true" or "false", and a null
    // Boolean yields a null value in the map.
    private Map<String, Object> createAddProtectionAudit(ProcessProtectionDto processProtectionDto) {
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("userName",  processProtectionDto.getResourceId());
        auditParams.put("isGroup", BooleanUtils.toStringTrueFalse(processProtectionDto.getIsGroup()));
        auditParams.put("procTypeId", processProtectionDto.getProcessDefId());
        auditParams.put("viewProcess", BooleanUtils.toStringTrueFalse(processProtectionDto.getHasPreviewRight()));
        auditParams.put("createProcess", BooleanUtils.toStringTrueFalse(processProtectionDto.getHasCreatingRight()));
        auditParams.put("deleteProcess", BooleanUtils.toStringTrueFalse(processProtectionDto.getHasDeletingRight()));
        auditParams.put("statsProcess", BooleanUtils.toStringTrueFalse(processProtectionDto.getHasStatisticsRight()));
        auditParams.put("historyProcess", BooleanUtils.toStringTrueFalse(processProtectionDto.getHasProcessHistoriesRight()));
        auditParams.put("historyCommentsProcess", BooleanUtils.toStringTrueFalse(processProtectionDto.getHasHistoryCommentsRight()));
        auditParams.put("processDashboardAccessProcess", BooleanUtils.toStringTrueFalse(processProtectionDto.getHasProcessDashboardAccessRight()));
        auditParams.put("processVisibilityProcess", BooleanUtils.toStringTrueFalse(processProtectionDto.getHasProcessVisibilityRight()));
        return auditParams;
    }

    // Builds the edit audit from the stored entry and the requested one. Identity keys come from
    // the request, while each right is recorded as "old;new". For example, preview previously
    // false and now granted gives "false;true". A null Boolean on either side prints as "null",
    // because String.format renders a null argument that way.
    private Map<String, Object> createEditProtectionAudit(ProcessProtectionDto protectionToChange, ProcessProtectionDto processProtectionDto) {
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("userName",  processProtectionDto.getResourceId());
        auditParams.put("isGroup", BooleanUtils.toStringTrueFalse(processProtectionDto.getIsGroup()));
        auditParams.put("procTypeId", processProtectionDto.getProcessDefId());
        auditParams.put("viewProcess", String.format("%s;%s", BooleanUtils.toStringTrueFalse(protectionToChange.getHasPreviewRight()),  BooleanUtils.toStringTrueFalse(processProtectionDto.getHasPreviewRight())));
        auditParams.put("createProcess", String.format("%s;%s", BooleanUtils.toStringTrueFalse(protectionToChange.getHasCreatingRight()), BooleanUtils.toStringTrueFalse(processProtectionDto.getHasCreatingRight())));
        auditParams.put("deleteProcess", String.format("%s;%s", BooleanUtils.toStringTrueFalse(protectionToChange.getHasDeletingRight()), BooleanUtils.toStringTrueFalse(processProtectionDto.getHasDeletingRight())));
        auditParams.put("statsProcess", String.format("%s;%s", BooleanUtils.toStringTrueFalse(protectionToChange.getHasStatisticsRight()), BooleanUtils.toStringTrueFalse(processProtectionDto.getHasStatisticsRight())));
        auditParams.put("historyProcess", String.format("%s;%s", BooleanUtils.toStringTrueFalse(protectionToChange.getHasProcessHistoriesRight()), BooleanUtils.toStringTrueFalse(processProtectionDto.getHasProcessHistoriesRight())));
        auditParams.put("historyCommentsProcess", String.format("%s;%s", BooleanUtils.toStringTrueFalse(protectionToChange.getHasHistoryCommentsRight()), BooleanUtils.toStringTrueFalse(processProtectionDto.getHasHistoryCommentsRight())));
        auditParams.put("processDashboardAccessProcess", String.format("%s;%s", BooleanUtils.toStringTrueFalse(protectionToChange.getHasProcessDashboardAccessRight()), BooleanUtils.toStringTrueFalse(processProtectionDto.getHasProcessDashboardAccessRight())));
        auditParams.put("processVisibilityProcess", String.format("%s;%s", BooleanUtils.toStringTrueFalse(protectionToChange.getHasProcessVisibilityRight()), BooleanUtils.toStringTrueFalse(processProtectionDto.getHasProcessVisibilityRight())));
        return auditParams;
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @RequestMapping(method = RequestMethod.DELETE)
    public RestResult deleteProcessProtection(HttpServletRequest request, @RequestBody ProcessProtectionDto processProtectionDto,
                                              @PathVariable String processDefId) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_DELETE_PROCESS_PROTECTION);
        // The delete audit carries only identity fields, under userId, isGroup and procTypeId.
        // defaultString turns a null resource id or definition id into an empty string, so those
        // two audit values are never null.
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("userId", StringUtils.defaultString(processProtectionDto.getResourceId()));
        auditParams.put("isGroup", BooleanUtils.toStringTrueFalse(processProtectionDto.getIsGroup()));
        auditParams.put("procTypeId", StringUtils.defaultString(processProtectionDto.getProcessDefId()));
        auditBuilder.params(auditParams);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // Same path/body consistency rule as add and edit; deletion is attempted only when the two
        // definition ids match.
        if (!StringUtils.isBlank(processProtectionDto.getProcessDefId()) && processProtectionDto.getProcessDefId().equals(processDefId)) {
            try {
                processProtectionService.deleteProcessProtection(processProtectionDto);
            } catch (Exception e) {
                auditBuilder.buildFailure(request);
                throw new ServiceException(e.getMessage(), e);
            }
            // Reached only when the service call returned without throwing; a failure has already
            // been audited and rethrown.
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        }
        throw new ServiceException(messageHelper.getMessage("Nieprawidlowa_definicja_procesu"));
    }

    @RequestMapping(value = "export/{extension}", method = RequestMethod.GET)
    @ApiOperation(value = "(Admin) Exporting process definition protections", notes = "Exports a list of process definition protections")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK")
    })
    public void exportProcessProtections(HttpServletResponse response,
                                         @ApiParam(value = "Process definition id", required = true) @PathVariable String processDefId,
                                         @ApiParam(value = "Extension", required = true) @PathVariable String extension,
                                         @ApiParam(value = "Sort by", required = false, defaultValue = "resourceId") @RequestParam(required = false, defaultValue = "resourceId") String sortBy,
                                         @ApiParam(value = "Sort direction", required = false, defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection
                                         )
            throws IOException {
        // Export reuses the listing's load-and-sort with the same defaults, but writes the whole
        // sorted list without pagination.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        List<ProcessProtectionDto> processProtections = processProtectionService.getProcessProtectionsForProcess(processDefId).stream()
                .sorted(DtoComparator.of(ProcessProtectionDto.class, sortBy, sortDirection).withIgnoreCase(true))
                .collect(Collectors.toList());

        // Ten columns share the one sorted list, each with an extractor that produces its cell
        // text. Headers are localized through the message helper, and boolean rights are rendered
        // as the localized yes/no words by getBooleanTranslation. Columns appear in the export
        // model in the order they are listed here.
        List<ExportColumn> columns = new ArrayList<>(Arrays.asList(
                buildExportColumn(
                        messageHelper.getMessage("Nazwa_uzytkownika_grupy"),
                        processProtections,
                        ProcessProtectionDto::getResourceId
                ),
                buildExportColumn(
                        messageHelper.getMessage("Grupa"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getIsGroup())
                ),
                buildExportColumn(
                        messageHelper.getMessage("Podglad"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getHasPreviewRight())
                ),
                buildExportColumn(
                        messageHelper.getMessage("Tworzenie"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getHasCreatingRight())
                ),
                buildExportColumn(
                        messageHelper.getMessage("Usuwanie"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getHasDeletingRight())
                ),
                buildExportColumn(
                        messageHelper.getMessage("Statystyki"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getHasStatisticsRight())
                ),
                buildExportColumn(
                        messageHelper.getMessage("Historie_wszystkich_procesow"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getHasProcessHistoriesRight())
                ),
                buildExportColumn(
                        messageHelper.getMessage("Komentowanie_zadania_na_dowolnym_etapie"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getHasHistoryCommentsRight())
                ),
                buildExportColumn(
                        messageHelper.getMessage("Dostep_do_pulpitu_procesowego"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getHasProcessDashboardAccessRight())
                ),
                buildExportColumn(
                        messageHelper.getMessage("Widocznosc_procesu"),
                        processProtections,
                        processProtection -> getBooleanTranslation(processProtection.getHasProcessVisibilityRight())
                )
        ));

        // The export title is also a localized message, so both the sheet heading and the column
        // names follow the message helper's current locale.
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Uprawnienia"))
                .columns(columns)
                .build();

        // The path extension is upper-cased and resolved to an ExportExtension constant before any
        // header is set. An unknown name makes valueOf throw IllegalArgumentException, which the
        // local handler maps to a 400. For example, "xlsx" resolves only if a constant named XLSX
        // exists.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // The response is sent as a generic binary attachment named export plus the enum's own
        // extension string. The export service then streams the file straight into the servlet
        // output stream.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    // Takes a primitive boolean, so the Boolean getters passed in are unboxed at the call site.
    // True maps to the localized yes message and false to the localized no message.
    private String getBooleanTranslation(boolean bool) {
        return bool ? messageHelper.getMessage("Tak") : messageHelper.getMessage("Nie");
    }

    // Thin wrapper over ExportColumnBuilder: the function maps each DTO in data to the text of
    // that row's cell under the given header.
    private ExportColumn buildExportColumn(String name, List<ProcessProtectionDto> data,
                                           Function<ProcessProtectionDto, String> supplier) {
        return ExportColumnBuilder.create()
                .name(name)
                .data(data)
                .by(supplier)
                .build();
    }

    // Handles the rights failure raised from this controller's endpoints. It answers 403 with a
    // localized message and logs the same message at info level.
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsExceptionException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    // Catches ServiceException and IllegalArgumentException from this controller's handlers and
    // answers 400 with the exception's own message. For wrapped service failures, that is the
    // message of the underlying cause.
    @ExceptionHandler({ServiceException.class, IllegalArgumentException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleServiceException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }
}
