/*
 * Serves the REST endpoints under one process definition's path that manage replacement variables.
 * They page and export those variables, create and delete them, read or switch the definition's
 * replacement type, and list variables, user info types and replacement types. Every handler first
 * calls the authorization helper for full administration rights. The handlers that change data
 * build an audit record before that check and pass its failure call as the check's callback. After
 * the service call they record success, or on any thrown exception record failure and rethrow. The
 * local exception handlers turn the thrown exceptions into RestResult bodies with status 400, 404
 * or 403, and enum labels come from the message helper by key.
 */
package com.valdador.pwfl.web.controller.api.workflow.process;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.Replacement;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.ReplacementType;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.UserInfoType;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.NewReplacementDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.ReadReplacementDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.ReplacementTypeDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.UserInfoTypeDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.exception.ReplacementNotFoundException;
import com.valdador.pwfl.workflow.activity.transfer.replacement.process.dto.VariableDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.service.ReplacementService;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.exception.ProcessDefinitionNotFoundException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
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

import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_ADD_REPLACEMENT_VARIABLE;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_CHANGE_REPLACEMENT_VAR_TYPE;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DELETE_REPLACEMENT_VARIABLE;
import static java.lang.String.format;
import static java.util.Arrays.asList;
import static java.util.Arrays.stream;
import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.springframework.http.HttpHeaders.CONTENT_DISPOSITION;
import static org.springframework.http.HttpStatus.FORBIDDEN;
import static org.springframework.http.MediaType.APPLICATION_OCTET_STREAM_VALUE;

@Slf4j
@Controller
@RequestMapping("/processes/definition/{processDefId}")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ReplacementController {

    private final ReplacementService replacementService;
    private final ProcessDataService processDataService;
    private final ProcessService processService;
    private final ExportService exportService;
    private final MessageHelperBean messageHelper;
    /**
     * The rights check used by every handler here takes a callback: reads pass an empty one,
     * writes pass the failure audit of their own builder.
     */
    private final AuthorizationHelper authorizationHelper;


    /**
     * Returns one page of the definition's replacement variables plus the total count. start and
     * limit are required request params, while sortBy defaults to variableName and sortDirection
     * to ASC.
     */
    @RequestMapping(value = "/replacement/variables", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<ReadReplacementDto> getReplacementVariables(@PathVariable String processDefId,
                                                                     @RequestParam Integer start,
                                                                     @RequestParam Integer limit,
                                                                     @RequestParam(required = false, defaultValue = "variableName") String sortBy,
                                                                     @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        // Reads keep no audit, so the callback is empty.
        authorizationHelper.assertFullAdministrationRights(() -> {});

        List<ReadReplacementDto> replacementVariables = replacementService
                .getReplacementVariables(processDefId, start, limit, sortBy, sortDirection);
        // The count is taken over the whole definition, not the page: a page of 10 out of 37
        // variables returns count 37 with 10 items, which lets a client size its pager.
        long count = replacementService.getReplacementVariablesCount(processDefId);
        return new CountedResult<>(count, replacementVariables);
    }

    /**
     * Creates one replacement variable from the body and answers 201 with a successful RestResult.
     */
    @RequestMapping(value = "/replacement/variables", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    public RestResult createReplacementVariable(HttpServletRequest request,
                                                @PathVariable String processDefId,
                                                @RequestBody NewReplacementDto replacementDto) {
        // The path id overrides any processDefId sent in the body, and it is set before the audit
        // params are built so the audit records the path value.
        replacementDto.setProcessDefId(processDefId);

        // The builder is made before the rights check so that a refused call can still be audited
        // with the same params.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_ADD_REPLACEMENT_VARIABLE)
                .params(createAddReplacementVarAuditParams(replacementDto));

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // A throw from saving is audited as a failure and rethrown unchanged, so the exception
        // handlers below still pick the status; rethrowing the caught Exception needs no throws
        // clause because the try body throws only unchecked exceptions.
        try {
            replacementService.saveReplacement(replacementDto);
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    /**
     * Deletes one replacement variable by its id request param, and only when that variable
     * belongs to the definition in the path.
     */
    @RequestMapping(value = "/replacement/variables", method = RequestMethod.DELETE)
    @ResponseBody
    public RestResult deleteReplacementVariable(HttpServletRequest request,
                                                @PathVariable String processDefId,
                                                @RequestParam long id) {
        // At first the audit holds only the path id and the variable id; the variable's name and
        // type are added once the entity is loaded.
        Map<String, Object> auditParams = initDeleteReplacementVarAuditParams(processDefId, id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_DELETE_REPLACEMENT_VARIABLE)
                .params(auditParams);

        Replacement replacement = replacementService.get(id);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // An unknown id is audited as a failure and answered with 404 by handleNotFoundException.
        if (replacement == null) {
            auditBuilder.buildFailure(request);
            throw new ReplacementNotFoundException(messageHelper.getMessage("changeuser.replacement.deleting.error.notfound"));
        }

        // ImmutableMap cannot be changed, so a new map is built from the old entries plus name and
        // type and replaces the builder's params. This runs before the ownership check so that its
        // failure audit also names the variable.
        auditBuilder.params(updateDeleteReplacementVarAuditParams(auditParams, replacement));
        // A variable of another definition is refused with IllegalArgumentException, which
        // handleIllegalArgumentException answers with 400, so one definition's path cannot delete
        // another's variables.
        if (!replacement.getProcessDefId().equals(processDefId)) {
            auditBuilder.buildFailure(request);
            throw new IllegalArgumentException(messageHelper.getMessage("Nieprawidlowa_definicja_procesu"));
        }

        try {
            replacementService.delete(replacement);
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    /**
     * Returns the definition's current replacement type with a localized label; an unknown
     * definition gives 404 before the replacement service is asked.
     */
    @RequestMapping(value = "/replacement/type", method = RequestMethod.GET)
    @ResponseBody
    public ReplacementTypeDto getProcessReplacementType(@PathVariable String processDefId) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        if (processService.getProcessDefinition(processDefId) == null) {
            throw new ProcessDefinitionNotFoundException(messageHelper.getMessage("changeuser.replacement.error.procDefNotFound"));
        }
        ReplacementTypeDto replacementTypeDto = replacementService.getReplacementType(processDefId);

        return translateReplacementType(replacementTypeDto);
    }

    /**
     * Switching the type removes all existing replacement variables of the definition and then
     * stores the new type as process data.
     */
    @RequestMapping(value = "/replacement/type/change", method = RequestMethod.PATCH)
    @ResponseBody
    public RestResult changeProcessReplacementVarType(HttpServletRequest request,
                                                      @PathVariable String processDefId,
                                                      @RequestParam ReplacementType type) {
        // The audit starts with the requested type's value; the previous value is added once it
        // has been read.
        Map<String, Object> auditParams = initChangeReplacementVarTypeAuditParams(processDefId, type);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_CHANGE_REPLACEMENT_VAR_TYPE)
                .params(auditParams);

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        if (processService.getProcessDefinition(processDefId) == null) {
            auditBuilder.buildFailure(request);
            throw new ProcessDefinitionNotFoundException(messageHelper.getMessage("changeuser.replacement.error.procDefNotFound"));
        }

        // The old type must be read before the delete and save below, or the audit would record
        // the new state instead of the old one.
        ReplacementTypeDto oldReplacementTypeDto = replacementService.getReplacementType(processDefId);
        auditBuilder.params(updateChangeReplacementVarTypeAuditParams(auditParams, oldReplacementTypeDto.getValue()));

        try {
            // Variables are deleted before the new type is stored, and both calls sit inside the
            // try, so a throw from either one is audited as a failure.
            replacementService.deleteReplacementVariables(processDefId);
            // The type is saved under the key processReplacementVarType as the lowercased enum
            // name, so a constant FOO_BAR would be stored as foo_bar.
            processDataService.saveProcessData(processDefId, "", "processReplacementVarType", type.name().toLowerCase());
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    /**
     * Writes every replacement variable of the definition, without paging, to a downloadable file
     * in the format named by the extension path segment. The file has two columns: variable name
     * and information type.
     */
    @RequestMapping(value = "/replacement/variables/export/{extension}", method = RequestMethod.GET)
    public void export(HttpServletResponse response,
                       @PathVariable String processDefId,
                       @PathVariable String extension,
                       @RequestParam(required = false, defaultValue = "variableName") String sortBy,
                       @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection)
            throws IOException {

        authorizationHelper.assertFullAdministrationRights(() -> {});

        // This overload takes no start or limit, so the file holds all variables, sorted as
        // requested.
        List<ReadReplacementDto>  replacementVariables = replacementService.getReplacementVariables(processDefId, sortBy, sortDirection);
        // Both columns read the same list, one getter each, so row i of either column describes
        // the same variable.
        List<ExportColumn> columns = asList(
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Zmienna"))
                        .data(replacementVariables)
                        .by(ReadReplacementDto::getVariableName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Typ_informacji"))
                        .data(replacementVariables)
                        .by(ReadReplacementDto::getType)
                        .build()
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Przypisanie_zmiennych_do_informacji_o_uzytkowniku"))
                .columns(columns)
                .build();

        // The segment is upper-cased before valueOf, so abc and ABC resolve the same constant. A
        // name with no constant throws IllegalArgumentException, which the handler below answers
        // with 400.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        response.setContentType(APPLICATION_OCTET_STREAM_VALUE);
        // The file name uses the enum's own extension string, not the raw path segment.
        response.setHeader(CONTENT_DISPOSITION, format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        // Content type and disposition are set above because headers must be in place before the
        // first bytes go to the output stream.
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Returns the variables that the replacement service reports for the definition, after the
     * rights check.
     */
    @RequestMapping(value = "/variables", method = RequestMethod.GET)
    @ResponseBody
    public List<VariableDto> getVariablesForProcess(@PathVariable String processDefId) {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        return replacementService.getVariables(processDefId);
    }

    /**
     * Lists every UserInfoType constant as a DTO with a localized label, in enum declaration
     * order.
     */
    @RequestMapping(value = "/replacement/variables/types", method = RequestMethod.GET)
    @ResponseBody
    public List<UserInfoTypeDto> getUserInfoTypes() {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        return stream(UserInfoType.values())
                .map(UserInfoTypeDto::from)
                .map(this::translateUserInfoType)
                .collect(Collectors.toList());
    }

    /**
     * Lists every ReplacementType constant as a DTO with a localized label, in enum declaration
     * order.
     */
    @RequestMapping(value = "/replacement/types", method = RequestMethod.GET)
    @ResponseBody
    public List<ReplacementTypeDto> getReplacementTypes() {
        authorizationHelper.assertFullAdministrationRights(() -> {});

        return stream(ReplacementType.values())
                .map(ReplacementTypeDto::from)
                .map(this::translateReplacementType)
                .collect(Collectors.toList());
    }

    /**
     * Applies only to this controller's handlers. It covers the ownership mismatch in delete and
     * an unknown export extension, and returns 400 with the exception's message.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleIllegalArgumentException(IllegalArgumentException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * One 404 handler serves both not-found types, so its parameter is typed as Exception.
     */
    @ExceptionHandler({ReplacementNotFoundException.class, ProcessDefinitionNotFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public RestResult handleNotFoundException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * The client gets the same localized message for every refusal, and the exception's own text
     * is not sent.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(value = FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    /**
     * The label key is a fixed prefix plus the lowercased value, so a value ABC looks up
     * changeuser.replacement.type.abc. User info types and replacement types share this prefix, so
     * equal values get the same label.
     */
    private UserInfoTypeDto translateUserInfoType(UserInfoTypeDto userInfoTypeDto) {
        userInfoTypeDto.setText(messageHelper.getMessage("changeuser.replacement.type." + userInfoTypeDto.getValue().toLowerCase()));
        return userInfoTypeDto;
    }

    /**
     * Sets the label on the DTO it is given and returns that same DTO, so it can serve as a stream
     * map step.
     */
    private ReplacementTypeDto translateReplacementType(ReplacementTypeDto replacementTypeDto) {
        replacementTypeDto.setText(messageHelper.getMessage("changeuser.replacement.type." + replacementTypeDto.getValue().toLowerCase()));
        return replacementTypeDto;
    }

    /**
     * defaultString turns null fields into empty strings. This matters because ImmutableMap
     * rejects null values, and a missing field would otherwise make build throw.
     */
    private Map<String, Object> createAddReplacementVarAuditParams(NewReplacementDto replacementDto) {
        return ImmutableMap.<String, Object>builder()
                .put("processDefId", defaultString(replacementDto.getProcessDefId()))
                .put("variableName", defaultString(replacementDto.getVariableId()))
                .put("userInfoType", defaultString(replacementDto.getType()))
                .build();
    }

    /**
     * The id is stored as its decimal string, so 42 becomes "42".
     */
    private Map<String, Object> initDeleteReplacementVarAuditParams(String processDefId, long replacementVarId) {
        return ImmutableMap.<String, Object>builder()
                .put("processDefId", defaultString(processDefId))
                .put("replacementVarId", defaultString(String.valueOf(replacementVarId)))
                .build();
    }

    /**
     * Guava's builder throws at build time on a duplicate key, so the keys added here must differ
     * from those made by initDeleteReplacementVarAuditParams.
     */
    private Map<String, Object> updateDeleteReplacementVarAuditParams(Map<String, Object> auditParams, Replacement replacement) {
        return ImmutableMap.<String, Object>builder()
                .putAll(auditParams)
                .put("variableName", defaultString(replacement.getVariableId()))
                .put("userInfoType", defaultString(replacement.getType().toString()))
                .build();
    }

    /**
     * The audit records the type's getValue(), not its enum name.
     */
    private Map<String, Object> initChangeReplacementVarTypeAuditParams(String processDefId, ReplacementType replacementType) {
        return ImmutableMap.<String, Object>builder()
                .put("processDefId", defaultString(processDefId))
                .put("replacementType", defaultString(String.valueOf(replacementType.getValue())))
                .build();
    }

    /**
     * oldReplacementType is put without defaultString, so the caller must pass a non-null value or
     * build throws.
     */
    private Map<String, Object> updateChangeReplacementVarTypeAuditParams(Map<String, Object> auditParams, String oldReplacementType) {
        return ImmutableMap.<String, Object>builder()
                .putAll(auditParams)
                .put("oldReplacementType", oldReplacementType)
                .build();
    }

}
