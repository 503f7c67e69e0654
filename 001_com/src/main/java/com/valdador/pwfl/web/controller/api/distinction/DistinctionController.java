/*
 * REST endpoints under /distinction create, bulk-replace, read, change and delete the variable
 * distinctions of a view. The add, replace, delete-all and change endpoints each build an
 * AuditBuilder before doing anything else. If ViewRightsService denies the view, they record a
 * failure and throw NotFullRightsException; otherwise they delegate to VariableDistinguishService
 * and record success, or record failure and rethrow. The read and single-delete endpoints check
 * rights but write no audit entry. DistinctionMapper converts between request bodies, domain
 * objects and DTOs, AdvanceSearchVariableQueryService supplies translated variable names, and
 * local exception handlers turn failures into 400 or 403 JSON responses.
 */
package com.valdador.pwfl.web.controller.api.distinction;

import com.talrarex.database.AdvanceSearchVariableDto;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.distinction.DistinctionMapper;
import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.VariableDistinguishTable;
import com.valdador.pwfl.distinction.domain.Distinction;
import com.valdador.pwfl.distinction.dto.DistinctionBase64;
import com.valdador.pwfl.distinction.dto.DistinctionDto;
import com.valdador.pwfl.distinction.exception.DistinctionNotFoundException;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.support.ParametrizedRuntimeException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.exception.VariableDistinguishNotFoundException;
import com.valdador.pwfl.view.service.advancedSearchVariables.AdvanceSearchVariableQueryService;
import com.valdador.pwfl.view.service.viewRights.ViewRightsService;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.util.JsonMessage;

import io.swagger.annotations.Api;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/distinction")
@Api(hidden = true)
class DistinctionController {

    private static final Logger log = LoggerFactory.getLogger(DistinctionController.class);

    private final MessageHelperBean messageHelper;
    private final VariableDistinguishService variableDistinguishService;
    private final DistinctionMapper distinctionMapper;
    private final ViewRightsService viewRightsService;
    private final AdvanceSearchVariableQueryService advanceSearchVariableQueryService;

    /**
     * The audit parameters come from the request body before the rights check, so a denied request
     * is still logged with what it tried to add.
     */
    @PostMapping(value = "add")
    JsonMessage addDistinction(HttpServletRequest request, @RequestBody DistinctionBase64 data) {
        // getAuditParams returns a mutable HashMap, which lets the generated id be put into it
        // after saving.
        Map<String, Object> auditParams = getAuditParams(data);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_VARIABLE_DISTINGUISH)
                .params(auditParams);
        if (!viewRightsService.hasRightsToView(data.getViewId())) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }
        try {
            long variableId = variableDistinguishService.saveDistinction(distinctionMapper.toDistinction(data));
            auditParams.put("variableDistinguishId", variableId);
            // The map is passed to the builder again after the id is added, so the success entry
            // carries variableDistinguishId.
            auditBuilder.params(auditParams);
            auditBuilder.buildSuccess(request);
            return new JsonMessage();
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    @PutMapping(value = "replace")
    JsonMessage replaceDistinctions(HttpServletRequest request, @RequestParam long viewId, @RequestBody List<DistinctionBase64> distinctions) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_MULTIPLE_VARIABLE_DISTINGUISH)
                .params(Map.of("viewId", viewId, "distinctionCount", distinctions.size()));
        if (!viewRightsService.hasRightsToView(viewId)) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }
        try {
            // Each body element is mapped in list order. An empty list passes an empty list to
            // replaceDistinctionsForView.
            List<Distinction> variableDistinguishTables = distinctions.stream()
                    .map(distinctionMapper::toDistinction)
                    .collect(Collectors.toList());
            variableDistinguishService.replaceDistinctionsForView(viewId, variableDistinguishTables);
            auditBuilder.buildSuccess(request);
            return new JsonMessage();
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    @DeleteMapping(value = "all")
    JsonMessage removeDistinctions(HttpServletRequest request, @RequestParam long viewId) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_ALL_VARIABLE_DISTINGUISH)
                .params(Map.of("viewId", viewId));
        if (!viewRightsService.hasRightsToView(viewId)) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }
        try {
            variableDistinguishService.deleteAllVariableDistinguishForView(viewId);
            auditBuilder.buildSuccess(request);
            return new JsonMessage();
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    @GetMapping(value = "/{distinctionId}")
    DistinctionDto getDistinction(@PathVariable long distinctionId) {
        VariableDistinguishTable variableDistinguish = variableDistinguishService.getVariableDistinguish(distinctionId);
        // The translated name comes from looking up the stored variable in its stored view and is
        // passed into the mapper to build the DTO.
        DistinctionDto distinction = distinctionMapper.toDistinctionDto(variableDistinguish,
                advanceSearchVariableQueryService.findAdvanceSearchVariableForView(
                        Long.parseLong(variableDistinguish.getViewId()), variableDistinguish.getVariableId()
                ).getTranslatedName());
        // Access is decided by the view id on the mapped DTO, so both lookups above run before
        // this check.
        if (!viewRightsService.hasRightsToView(distinction.getViewId())) {
            throw new NotFullRightsException();
        }
        return distinction;
    }

    @PostMapping(value = "change/{distinctionId}")
    JsonMessage changeDistinction(HttpServletRequest request, @PathVariable long distinctionId, @RequestBody DistinctionBase64 data) {
        // A HashMap is used because the old;new pairs are added only after the stored distinction
        // has been loaded.
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("variableDistinguishId", distinctionId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_VARIABLE_DISTINGUISH)
                .params(auditParams);
        if (!viewRightsService.hasRightsToView(data.getViewId())) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }
        VariableDistinguishTable distinction = variableDistinguishService.getVariableDistinguish(distinctionId);
        // A missing distinction is audited as a failure and reported with a localized message
        // before anything is looked up from it.
        if (distinction == null) {
            auditBuilder.buildFailure(request);
            throw new VariableDistinguishNotFoundException(messageHelper.getMessage("Wyroznienie_zmiennej_nie_istnieje"));
        }
        if (!viewRightsService.hasRightsToView(Long.parseLong(distinction.getViewId()))) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }
        // The old variable is looked up in the stored view and the new one in the target view from
        // the body, to get their translated names.
        AdvanceSearchVariableDto currentVariable = advanceSearchVariableQueryService.findAdvanceSearchVariableForView(Long.parseLong(distinction.getViewId()), distinction.getVariableId());
        AdvanceSearchVariableDto changedVariable = advanceSearchVariableQueryService.findAdvanceSearchVariableForView(data.getViewId(), data.getVariableId());
        auditParams.put("viewId", data.getViewId());
        // Each audited field is written as the old value, then ';', then the new value. Display
        // type and format go through defaultString, so an old alias of null and a new value B give
        // ";B". Colours are concatenated as they are, so a null colour appears as the text null.
        auditParams.put("variableName", currentVariable.getTranslatedName() + ";" + changedVariable.getTranslatedName());
        auditParams.put("variableType", StringUtils.defaultString(distinction.getVariableViewType().getAlias()) + ";" + StringUtils.defaultString(data.getDisplayType()));
        auditParams.put("variableFormat", StringUtils.defaultString(distinction.getVariableFormat().getAlias()) + ";" + StringUtils.defaultString(data.getDisplayFormat()));
        auditParams.put("variableColor", distinction.getColor() + ";" + data.getColor());
        auditParams.put("variableBackgroundColor", distinction.getBackgroundColor() + ";" + data.getBackgroundColor());
        auditBuilder.params(auditParams);
        try {
            // The update targets the id of the loaded row and takes every new value from the
            // mapped request body.
            variableDistinguishService.updateDistinction(distinctionMapper.toDistinction(data), distinction.getId());
            auditBuilder.buildSuccess(request);
            return new JsonMessage();
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    @DeleteMapping(value = "/{distinctionId}")
    void deleteDistinction(@PathVariable long distinctionId) {
        VariableDistinguishTable distinction = variableDistinguishService.getVariableDistinguish(distinctionId);
        if (!viewRightsService.hasRightsToView(Long.parseLong(distinction.getViewId()))) {
            throw new NotFullRightsException();
        }
        variableDistinguishService.deleteVariableDistinguish(distinction.getId());
    }

    /**
     * Builds a mutable audit map straight from the request body. Null display type and format
     * become empty strings, while colours and the variable name are stored as they are, and
     * HashMap accepts null values.
     */
    private Map<String, Object> getAuditParams(DistinctionBase64 data) {
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("viewId", data.getViewId());
        auditParams.put("variableName", data.getVariableName());
        auditParams.put("variableType", StringUtils.defaultString(data.getDisplayType()));
        auditParams.put("variableFormat", StringUtils.defaultString(data.getDisplayFormat()));
        auditParams.put("variableColor", data.getColor());
        auditParams.put("variableBackgroundColor", data.getBackgroundColor());
        return auditParams;
    }

    /**
     * These handlers apply only to exceptions thrown from this controller's handler methods. A
     * ServiceException becomes a 400 response with its own message, and the log entry includes the
     * stack trace.
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    JsonMessage handleServiceException(ServiceException e) {
        log.info(e.getMessage(), e);
        return new JsonMessage(false, e.getMessage());
    }

    @ExceptionHandler(ParametrizedRuntimeException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    JsonMessage handleParametrizedRuntimeException(ParametrizedRuntimeException e) {
        // The message is resolved from its key and parameters once for the log and again for the
        // response, so both show the same localized text.
        log.info(messageHelper.getMessage(e.getMessageKey(), e.getParameters()), e);
        return new JsonMessage(false, messageHelper.getMessage(e.getMessageKey(), e.getParameters()));
    }

    /**
     * A rights failure becomes a 403 response. The body is a RestResult rather than the
     * JsonMessage the other handlers return, and the log line carries no stack trace.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(value = HttpStatus.FORBIDDEN)
    @ResponseBody
    RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    @ExceptionHandler(DistinctionNotFoundException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    JsonMessage handleDistinctionNotFoundExceptionException(DistinctionNotFoundException e) {
        // Resolves the localized text from the exception's key and parameters, as the parametrized
        // handler does, and returns it with a 400 status.
        log.info(messageHelper.getMessage(e.getMessageKey(), e.getParameters()), e);
        return new JsonMessage(false, messageHelper.getMessage(e.getMessageKey(), e.getParameters()));
    }

    @Autowired
    @ConstructorProperties({"messageHelper", "variableDistinguishService", "distinctionMapper", "viewRightsService", "advanceSearchVariableQueryService"})
    public DistinctionController(final MessageHelperBean messageHelper, final VariableDistinguishService variableDistinguishService, final DistinctionMapper distinctionMapper, final ViewRightsService viewRightsService, final AdvanceSearchVariableQueryService advanceSearchVariableQueryService) {
        this.messageHelper = messageHelper;
        this.variableDistinguishService = variableDistinguishService;
        this.distinctionMapper = distinctionMapper;
        this.viewRightsService = viewRightsService;
        this.advanceSearchVariableQueryService = advanceSearchVariableQueryService;
    }
}
