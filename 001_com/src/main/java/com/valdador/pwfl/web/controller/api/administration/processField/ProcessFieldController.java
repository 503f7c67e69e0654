/*
 * Serves REST endpoints under /processField that read and save the fields selected for a workflow
 * process definition, optionally narrowed to one activity. Both read endpoints run their own
 * access check and then share one path: the service loads the stored fields, and each field
 * becomes a DTO that carries the data field's name from the loaded XPDL package and its
 * translation for the current locale. The save endpoint checks full administration rights,
 * converts the posted DTOs to entities and passes them to the service. It then writes an audit
 * entry for success or failure. The local exception handler turns permission exceptions from these
 * handlers into a 403 response.
 */
package com.valdador.pwfl.web.controller.api.administration.processField;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.processField.DefaultProcessFieldsStatus;
import com.valdador.pwfl.administration.processField.ProcessField;
import com.valdador.pwfl.administration.processField.ProcessFieldService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.view.exception.NoPermissionToProcessException;
import com.valdador.pwfl.web.dto.administration.processField.ProcessFieldDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.Package;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/processField")
@Api(value = "Process Field Administration", tags = "process field")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class ProcessFieldController {

    private final ProcessFieldService processFieldService;
    /**
     * This helper serves two kinds of check here: search access to one process for the public
     * read, and full administration rights for the administration read and the save.
     */
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;

    @ApiOperation(value = "Get process fields", notes = "Returns a list of process fields for given process definition ID and optional activity definition ID")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Successful retrieval of process fields"),
            @ApiResponse(code = 403, message = "No permission to process")
    })
    @GetMapping
    public List<ProcessFieldDto> getProcessFields(
            @ApiParam(value = "Process Definition ID", required = true) @RequestParam String processDefId,
            @ApiParam("Activity Definition ID") @RequestParam(required = false) String activityDefId)
            throws NoPermissionToProcessException {
        // The public read checks search access to the given process definition, not administration
        // rights. A refusal is thrown as NoPermissionToProcessException, which
        // handleNoRightsException maps to 403.
        if (!authorizationHelper.hasSearchProcessAccess(processDefId)) {
            throw new NoPermissionToProcessException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        }
        return fetchProcessFieldsDto(processDefId, activityDefId);
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("administration")
    public List<ProcessFieldDto> getProcessFieldsForAdministration(@RequestParam String processDefId, @RequestParam(required = false) String activityDefId) {
        // The empty callback means nothing extra runs for a refused caller here. The save endpoint
        // instead passes a callback that records a failed audit entry.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return fetchProcessFieldsDto(processDefId, activityDefId);
    }
    
    /**
     * Both read endpoints share this path after their different access checks. A null
     * activityDefId is passed to the service unchanged.
     */
    private List<ProcessFieldDto> fetchProcessFieldsDto(String processDefId, String activityDefId) {
        List<ProcessField> processFields = processFieldService.getProcessFields(processDefId, activityDefId);
        return getTranslatedDto(processDefId, processFields);
    }

    @ApiOperation(value = "Save process fields", notes = "Saves process fields changes for given process definition and optional activity definition")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Successful save of process fields"),
            @ApiResponse(code = 403, message = "Not full rights")
    })
    @PostMapping
    public DefaultProcessFieldsStatus saveProcessFields(HttpServletRequest request,
                                     @ApiParam(value = "List of Process Fields DTO", required = true) @RequestBody List<ProcessFieldDto> processFieldDtos,
                                     @ApiParam(value = "Process Definition ID", required = true) @RequestParam String processDefId,
                                     @ApiParam("Activity Definition ID") @RequestParam(required = false) String activityDefId) {
        // The audit type is fixed before the rights check so the same builder can log a refused
        // attempt. A null, empty or whitespace-only activityDefId (for example "  ") selects the
        // process-fields type; any other value selects the task-fields type.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(StringUtils.isBlank(activityDefId) ? AuditTypes.AUDIT_CHANGE_SELECTED_PROCESS_FIELDS :
                        AuditTypes.AUDIT_CHANGE_SELECTED_TASK_FIELDS);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // Conversion runs before the try block, so only errors from saving or from building the
        // audit record reach the failure branch.
        List<ProcessField> processFields = processFieldDtos.stream().map(ProcessFieldDto::toEntity).toList();
        try {
            DefaultProcessFieldsStatus fields = processFieldService.saveProcessFields(processFields, processDefId, activityDefId);
            
            // Each of the three lists is written as its variable ids joined by ", ": ids a and b
            // give "a, b", and an empty list gives an empty string. activityDefId is added only
            // when not blank, which matches the audit type choice.
            Map<String, Object> auditParams = new HashMap<>();
            auditParams.put("saved", fields.getSavedFields().stream().map(ProcessField::getVariableId).collect(Collectors.joining(", ")));
            auditParams.put("updated", fields.getUpdatedFields().stream().map(ProcessField::getVariableId).collect(Collectors.joining(", ")));
            auditParams.put("deleted", fields.getDeletedFields().stream().map(ProcessField::getVariableId).collect(Collectors.joining(", ")));
            auditParams.put("processDefId", processDefId);
            if (StringUtils.isNotBlank(activityDefId)) {
                auditParams.put("activityDefId", activityDefId);
            }
            auditBuilder.params(auditParams).buildSuccess(request);
            return fields;
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    /**
     * The XPDL package is looked up once per call. For each field, the name comes from the
     * process's data field with the field's variable id. A translation key is built from the
     * package id, process id and variable id, and resolved with the plain name passed as the
     * default.
     */
    private List<ProcessFieldDto> getTranslatedDto(String processDefId, List<ProcessField> processFields) {
        Package processPackage = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
        I18Nxpdl translator = new I18Nxpdl(LocaleContextHolder.getLocale());
        return processFields.stream().map(processField -> {
            ProcessFieldDto processFieldDto = new ProcessFieldDto(processField);
            String variableName = processPackage.getWorkflowProcess(processDefId).getDataField(processField.getVariableId()).getName();
            processFieldDto.setVariableName(variableName);
            String translationKey = XpdlKey.forPackage(processPackage.getId()).forProcess(processDefId).forDataField(processField.getVariableId()).getKey();
            String translatedName = translator.getStringWithDefault(translationKey, variableName);
            processFieldDto.setTranslatedVariableName(translatedName);
            return processFieldDto;
        }).toList();
    }

    /**
     * Both permission exceptions map to HTTP 403 with a RestResult whose flag is false. The
     * exception's own message is ignored: the reply and the info log both carry the localized text
     * of one fixed key.
     */
    @ExceptionHandler({NotFullRightsException.class, NoPermissionToProcessException.class})
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public @ResponseBody
    RestResult handleNoRightsException(Exception e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }
}
