/*
 * Serves JSON endpoints under /distinction that create, bulk-replace, read, change and delete
 * variable distinctions, which are per-view display rules with color, format, conditions and an
 * optional icon. Every endpoint checks viewRightsService.hasRightsToView for the affected view
 * before changing or returning data. Add, replace, delete-all and change record an audit entry
 * through AuditBuilder: a failure on a rights denial or any error, and a success only after the
 * store call returns. Errors become ServiceException, which the local handler answers with 400 and
 * JsonMessage(false, message). NotFullRightsException is answered with 403 and a localized
 * message.
 */
package com.valdador.pwfl.web.controller.api.useraccount;

import static com.talrarex.database.variableDistinguish.VariableDistinguishDB.deleteVariableDistinguish;
import static com.talrarex.database.variableDistinguish.VariableDistinguishDB.getVariablesDistinguishById;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_ADD_MULTIPLE_VARIABLE_DISTINGUISH;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_ADD_VARIABLE_DISTINGUISH;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DELETE_ALL_VARIABLE_DISTINGUISH;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_UPDATE_VARIABLE_DISTINGUISH;
import static java.util.stream.Collectors.toList;
import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.springframework.http.HttpStatus.FORBIDDEN;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.variableDistinguish.VariableDistinguishDisplayFormat;
import com.talrarex.database.variableDistinguish.VariableDistinguishDisplayType;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.GraphicUtils;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.distinction.VariableDistinguishTable;
import com.valdador.pwfl.view.exception.VariableDistinguishNotFoundException;
import com.valdador.pwfl.view.service.variableDistinguish.VariableDistinguishService;
import com.valdador.pwfl.view.service.viewRights.ViewRightsService;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.distinction.DistinctionMapper;
import com.valdador.pwfl.web.support.distinction.DistinctionUtil;
import com.valdador.pwfl.web.support.distinction.dto.DistinctionBase64;
import com.valdador.pwfl.web.support.distinction.dto.DistinctionDto;
import com.valdador.pwfl.web.support.distinction.dto.DistinctionFormData;
import com.valdador.pwfl.web.util.JsonMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
import org.springframework.web.multipart.MultipartFile;

@Controller
@Slf4j
@RequestMapping("/distinction")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class DistinctionController {

    /**
     * The upload limit in megabytes, compared against MAX_MEGABYTES_FILE_SIZE * MEGABYTE_SIZE =
     * 0.5 * 1048576 = 524288 bytes; a 524288-byte file passes and a 524289-byte file is rejected.
     */
    private static final double MAX_MEGABYTES_FILE_SIZE = 0.5;

    private static final int MEGABYTE_SIZE = 1024 * 1024;

    /**
     * Passed to GraphicUtils.resizeImage as the height for icons uploaded through the change
     * endpoint.
     */
    private static final int ICON_HEIGHT = 36;

    private final MessageHelperBean messageHelper;
    private final VariableDistinguishService variableDistinguishService;
    private final DistinctionMapper distinctionMapper;
    private final ViewRightsService viewRightsService;

    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.POST)
    public JsonMessage addDistinction(HttpServletRequest request, DistinctionFormData data,
                                      MultipartFile file) {
        // The parameters are built before the rights check, so a failure entry carries the same
        // view and variable data as a success entry.
        Map<String, Object> auditParams = getAuditParams(data);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                                                .type(AUDIT_ADD_VARIABLE_DISTINGUISH)
                                                .params(auditParams);
        // The rights exception is thrown outside the try block, so it reaches the 403 handler
        // instead of being wrapped into a 400 ServiceException.
        if (!viewRightsService.hasRightsToView(data.getViewId())) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }
        try {
            // The mapper turns the form data and uploaded file into a row; any exception from
            // mapping or saving is recorded as a failure and wrapped in ServiceException.
            VariableDistinguishTable distinction = distinctionMapper.toVariableDistinguishTable(data, file);
            long variableId = variableDistinguishService.saveDistinction(distinction);
            // The new id is added to the same map and the parameters are set again, so only the
            // success entry includes variableDistinguishId.
            auditParams.put("variableDistinguishId", variableId);
            auditBuilder.params(auditParams);
            auditBuilder.buildSuccess(request);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e);
        }
        return new JsonMessage();
    }

    @ResponseBody
    @RequestMapping(value = "replace", method = RequestMethod.PUT)
    public JsonMessage replaceDistinctions(HttpServletRequest request,
                                           @RequestParam Long viewId,
                                           @RequestBody List<DistinctionBase64> distinctions) {
        // Only the view id and the number of submitted items are audited, not their contents.
        Map<String, Object> auditParams = ImmutableMap.of("viewId", viewId, "distinctionCount", distinctions.size());
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                                                .type(AUDIT_ADD_MULTIPLE_VARIABLE_DISTINGUISH)
                                                .params(auditParams);
        if (!viewRightsService.hasRightsToView(viewId)) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }
        try {
            // All items are mapped before the service is called, so one unreadable icon aborts the
            // whole replace before anything is stored. A lambda cannot throw the checked
            // IOException, so it is wrapped as ServiceException, which the outer catch then wraps
            // again.
            final List<VariableDistinguishTable> variableDistinguishTables = distinctions.stream()
                                                                                         .map(distinctionBase64 -> {
                                                                                             try {
                                                                                                 return distinctionMapper.toVariableDistinguishTable(distinctionBase64);
                                                                                             } catch (IOException e) {
                                                                                                 log.error("Error while mapping distinction icon: ", e);
                                                                                                 throw new ServiceException(e);
                                                                                             }
                                                                                         })
                                                                                         .collect(toList());
            // The mapped list is handed over as the view's complete new set of distinctions.
            variableDistinguishService.replaceDistinctionsForView(viewId, variableDistinguishTables);
            auditBuilder.buildSuccess(request);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e);
        }
        return new JsonMessage();
    }

    @ResponseBody
    @RequestMapping(value = "all", method = RequestMethod.DELETE)
    public JsonMessage removeDistinctions(HttpServletRequest request, @RequestParam Long viewId) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                                                .type(AUDIT_DELETE_ALL_VARIABLE_DISTINGUISH)
                                                .params(ImmutableMap.of("viewId", viewId));
        if (!viewRightsService.hasRightsToView(viewId)) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }
        try {
            // Removes every distinction of the view in one call; only the single view-level rights
            // check guards it.
            variableDistinguishService.deleteAllVariableDistinguishForView(viewId);
            auditBuilder.buildSuccess(request);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e);
        }
        return new JsonMessage();
    }

    @ResponseBody
    @RequestMapping(value = "/{distinctionId}", method = RequestMethod.GET)
    public DistinctionDto getDistinction(@PathVariable Long distinctionId) {
        // Rights are checked only after loading, since the view id comes from the distinction. A
        // NotFullRightsException is not an IOException, so it propagates to the 403 handler; an
        // IOException is logged and rethrown as a ServiceException.
        try {
            final DistinctionDto distinction = DistinctionUtil.getDistinction(distinctionId);
            if (!viewRightsService.hasRightsToView(distinction.getViewId())) {
                throw new NotFullRightsException();
            }
            return distinction;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new ServiceException(e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "change/{distinctionId}", method = RequestMethod.POST)
    public JsonMessage changeDistinction(HttpServletRequest request, @PathVariable Long distinctionId,
                                         DistinctionFormData data, @RequestParam(value = "file", required = false)
                                                 MultipartFile file) {
        // A mutable map is used because the old and new values are added only after the lookup and
        // both rights checks pass.
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("variableDistinguishId", distinctionId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                                                .type(AUDIT_UPDATE_VARIABLE_DISTINGUISH)
                                                .params(auditParams);
        // The row is read through the static database helper, not the service; a missing id
        // records a failure and throws the not-found exception.
        VariableDistinguishTable distinction = getVariablesDistinguishById(distinctionId);
        if (distinction == null) {
            auditBuilder.buildFailure(request);
            throw new VariableDistinguishNotFoundException(
                    messageHelper.getMessage("Wyroznienie_zmiennej_nie_istnieje"));
        }

        // The stored view id is a String, hence the parse. Both the view the distinction belongs
        // to now and the view named in the form must pass, so a distinction cannot be moved into
        // or out of a view the user lacks rights on.
        if (!viewRightsService.hasRightsToView(Long.parseLong(distinction.getViewId()))) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }

        if (!viewRightsService.hasRightsToView(data.getViewId())) {
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }

        // Each changed field is audited as "old;new", for example "temperature;pressure".
        // defaultString turns a null alias or null form value into an empty string, so an old
        // alias of null and a new type "x" give ";x".
        auditParams.put("viewId", data.getViewId());
        auditParams.put("variableName", distinction.getVariableName() + ";" + data.getVariableName());
        auditParams.put("variableType", defaultString(distinction.getVariableViewType()
                                                                 .getAlias()) + ";" +
                defaultString(data.getDisplayType()));
        auditParams.put("variableFormat", defaultString(distinction.getVariableFormat()
                                                                   .getAlias()) + ";" +
                defaultString(data.getDisplayFormat()));
        auditParams.put("variableColor", distinction.getColor() + ";" + data.getColor());
        auditParams.put("variableBackgroundColor", distinction.getBackgroundColor() + ";" + data.getBackgroundColor());
        auditBuilder.params(auditParams);
        try {
            // The delete flag takes precedence over an uploaded file; with neither, the stored
            // icon is kept.
            if (data.isShouldDeleteIcon()) {
                distinction.setIcon(null);
            } else if (file != null && !file.isEmpty()) {
                // Size is checked before content type. A missing content type skips the image
                // check, and the bytes still go to resizeImage.
                if (file.getSize() > MAX_MEGABYTES_FILE_SIZE * MEGABYTE_SIZE) {
                    throw new ServiceException(
                            messageHelper.getMessage("Maksymalny_rozmiar_pliku_MB") + ": " + MAX_MEGABYTES_FILE_SIZE);
                } else if (file.getContentType() != null && !file.getContentType()
                                                                 .startsWith("image/")) {
                    throw new ServiceException(messageHelper.getMessage("file-format-unsupported"));
                }
                // The image is resized to ICON_HEIGHT before it is stored as the icon.
                distinction.setIcon(GraphicUtils.resizeImage(file.getBytes(), ICON_HEIGHT));
            }
            // All remaining fields are overwritten from the form, including the view id, which is
            // stored back as a String.
            distinction.setViewId(String.valueOf(data.getViewId()));
            distinction.setVariableId(data.getVariableId());
            distinction.setVariableName(data.getVariableName());
            distinction.setVariableViewType(VariableDistinguishDisplayType.fromString(data.getDisplayType()));
            distinction.setVariableFormat(VariableDistinguishDisplayFormat.fromString(data.getDisplayFormat()));
            distinction.setColor(data.getColor());
            distinction.setBackgroundColor(data.getBackgroundColor());
            // The form's conditions are stored as the variable value.
            distinction.setVariableValue(data.getConditions());

            variableDistinguishService.updateDistinction(distinction);
            auditBuilder.buildSuccess(request);
        } catch (ServiceException e) {
            auditBuilder.buildFailure(request);
            throw e;
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            log.error(e.getMessage(), e);
            throw new ServiceException(e);
        }
        return new JsonMessage();
    }

    @ResponseBody
    @RequestMapping(value = "/{distinctionId}", method = RequestMethod.DELETE)
    public void deleteDistinction(@PathVariable Long distinctionId) {
        VariableDistinguishTable distinction = getVariablesDistinguishById(distinctionId);
        if (distinction == null) {
            throw new VariableDistinguishNotFoundException(
                    messageHelper.getMessage("Wyroznienie_zmiennej_nie_istnieje"));
        }

        if (!viewRightsService.hasRightsToView(Long.parseLong(distinction.getViewId()))) {
            throw new NotFullRightsException();
        }

        // The row is removed through the static database helper rather than the service.
        deleteVariableDistinguish(distinction);
    }

    /**
     * Supplies the audit parameters for addDistinction; a null display type or format is recorded
     * as an empty string.
     */
    private Map<String, Object> getAuditParams(final DistinctionFormData data) {
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("viewId", data.getViewId());
        auditParams.put("variableName", data.getVariableName());
        auditParams.put("variableType", defaultString(data.getDisplayType()));
        auditParams.put("variableFormat", defaultString(data.getDisplayFormat()));
        auditParams.put("variableColor", data.getColor());
        auditParams.put("variableBackgroundColor", data.getBackgroundColor());
        return auditParams;
    }

    /**
     * Catches ServiceException thrown by this controller's handler methods and answers 400 with
     * the exception message and a false status; it is logged only at info level.
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public JsonMessage handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new JsonMessage(false, e.getMessage());
    }

    /**
     * Answers 403 with the localized no-rights message, which is looked up once for the log and
     * again for the body.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }
}
