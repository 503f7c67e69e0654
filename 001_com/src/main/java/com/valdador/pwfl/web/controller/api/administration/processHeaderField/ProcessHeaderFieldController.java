/*
 * Serves REST endpoints under /processHeaderFields for the header fields of a workflow process
 * definition. These cover the available field types, the configured fields (read by a user with
 * search access or by an administrator) and the save of a new set. Both reads share one path that
 * maps stored fields to DTOs and orders them by position. The save checks full administration
 * rights, passes the fields to the service and audits the outcome, labelling each changed field by
 * its localized type name. The local exception handler turns permission exceptions from these
 * handlers into a 403.
 */
package com.valdador.pwfl.web.controller.api.administration.processHeaderField;

import com.valdador.pwfl.administration.processHeaderField.DefaultProcessHeaderFieldsStatus;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderField;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldService;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldType;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.view.exception.NoPermissionToProcessException;
import com.valdador.pwfl.web.dto.administration.processHeaderField.ProcessHeaderFieldDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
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
@RequestMapping("/processHeaderFields")
@Api(hidden = true)
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class ProcessHeaderFieldController {

    private final ProcessHeaderFieldService processHeaderFieldService;
    private final MessageHelperBean messageHelper;
    private final AuthorizationHelper authorizationHelper;

    @GetMapping("types")
    public @ResponseBody
    List<ProcessHeaderFieldType> getTypes() {
        // Only administrators see the field types. The empty callback means a refused caller
        // triggers no audit entry.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return processHeaderFieldService.getProcessHeaderFieldTypes();
    }

    @GetMapping
    public @ResponseBody
    List<ProcessHeaderFieldDto> getProcessHeaderFieldsForProcessDefinitionId(@RequestParam String processDefId)
            throws NoPermissionToProcessException {
        // Reading needs only search access to the process definition. A refusal becomes a 403
        // through handleNoRightsException.
        if (!authorizationHelper.hasSearchProcessAccess(processDefId)) {
            throw new NoPermissionToProcessException(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        }
        return getProcessHeaderFieldsDto(processDefId);
    }

    @GetMapping("administration")
    public @ResponseBody List<ProcessHeaderFieldDto> getProcessHeaderFieldsForAdministration(@RequestParam String processDefId) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return getProcessHeaderFieldsDto(processDefId);
    }

    /**
     * Sorting runs on the DTOs after mapping, and fields without a position go last: positions 2,
     * null, 1 come out as 1, 2, null.
     */
    private List<ProcessHeaderFieldDto> getProcessHeaderFieldsDto(String processDefId) {
        return processHeaderFieldService.getProcessHeaderFields(processDefId)
                .stream()
                .map(ProcessHeaderFieldDto::toDto)
                .sorted(Comparator.comparing(ProcessHeaderFieldDto::getPosition, Comparator.nullsLast(Comparator.naturalOrder())))
                .toList();
    }
    
    @PostMapping
    public @ResponseBody
    DefaultProcessHeaderFieldsStatus saveProcesHeaderFields(HttpServletRequest request, @RequestBody List<ProcessHeaderFieldDto> processHeaderFieldDtos, @RequestParam String processDefId) {
        // There is a single audit type, set before the rights check so the callback can log a
        // refused attempt as a failure.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CHANGE_SELECTED_PROCESS_HEADER_FIELDS);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // Conversion happens outside the try block, so a failure here leaves no failed audit
        // entry.
        List<ProcessHeaderField> processHeaderFields = processHeaderFieldDtos.stream().map(ProcessHeaderFieldDto::toEntity).toList();
        try {
            DefaultProcessHeaderFieldsStatus fields = processHeaderFieldService.saveProcessHeaderFields(processHeaderFields, processDefId);

            // The audit records localized type labels rather than ids: a field of type T is looked
            // up under the key PROCESS_HEADER_FIELD_TYPE_T. Each list's labels are joined with ",
            // ", and an empty list gives an empty string.
            String savedFieldsIds = fields.getSavedFields().stream().map(processHeaderField -> messageHelper.getMessage("PROCESS_HEADER_FIELD_TYPE_"+processHeaderField.getType())).collect(Collectors.joining(", "));
            String updatedFieldsIds = fields.getUpdatedFields().stream().map(processHeaderField -> messageHelper.getMessage("PROCESS_HEADER_FIELD_TYPE_"+processHeaderField.getType())).collect(Collectors.joining(", "));
            String deletedFieldsIds = fields.getDeletedFields().stream().map(processHeaderField -> messageHelper.getMessage("PROCESS_HEADER_FIELD_TYPE_"+processHeaderField.getType())).collect(Collectors.joining(", "));

            Map<String, Object> auditParams = new HashMap<>();
            auditParams.put("saved", savedFieldsIds);
            auditParams.put("updated", updatedFieldsIds);
            auditParams.put("deleted", deletedFieldsIds);
            auditParams.put("processDefId", processDefId);
            auditBuilder.params(auditParams).buildSuccess(request);
            return fields;
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    /**
     * Both permission exceptions map to HTTP 403 and a RestResult with a false flag. The localized
     * text of one fixed key is returned and logged at info level, and the exception's own message
     * is ignored.
     */
    @ExceptionHandler({NotFullRightsException.class, NoPermissionToProcessException.class})
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public @ResponseBody
    RestResult handleNoRightsException(Exception e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }
}
