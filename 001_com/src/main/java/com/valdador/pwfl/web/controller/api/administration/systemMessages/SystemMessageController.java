/*
 * Serves the REST API for administering system messages: paged listing, create, edit, delete,
 * toggling enabled status, marking a message as read by the current user, and sanitizing message
 * text. Each mutating endpoint builds an audit record first. Admin endpoints check full
 * administration rights with a callback that stores a failure audit, then call the message service
 * and store the success or failure audit as the request attribute "audit". Create, edit and delete
 * turn every failure into a localized RestResult with an error status. Status change and
 * mark-as-read store the failure audit and rethrow, leaving the status to the exception handlers
 * at the end.
 */
package com.valdador.pwfl.web.controller.api.administration.systemMessages;

import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_CHANGE_STATUS_SYSTEM_MESSAGE;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_CREATE_SYSTEM_MESSAGE;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DELETE_SYSTEM_MESSAGE;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_READ_SYSTEM_MESSAGE;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_UPDATE_SYSTEM_MESSAGE;
import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.OK;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.systemMessage.SystemMessage;
import com.valdador.pwfl.administration.systemMessage.SystemMessageNotFoundException;
import com.valdador.pwfl.administration.systemMessage.SystemMessageReadHistoryService;
import com.valdador.pwfl.administration.systemMessage.SystemMessageService;
import com.valdador.pwfl.administration.systemMessage.SystemMessageType;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.administration.systemMessages.SystemMessageDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.SystemMessageMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/systemMessage")
@Api(tags = "system messages")
@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class SystemMessageController {

    private final SystemMessageService systemMessageService;
    private final SystemMessageReadHistoryService systemMessageReadHistoryService;
    private final AuthorizationHelper authorizationHelper;
    private final SystemMessageMapper systemMessageMapper;
    /**
     * Resolves message keys into localized text for the error bodies of create, edit and delete.
     */
    private final MessageHelperBean messageHelperBean;

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, while this controller instance
     * is shared across requests. getAuditParams therefore formats with a clone of this field, not
     * with the field itself.
     */
    private final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @ApiOperation(value = "(Admin) Downloading list of system messages", notes = "Retrieves a list of all system messages")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden"),
    })
    @ResponseBody
    @GetMapping
    public CountedResult<SystemMessageDto> getSystemMessages(
            @ApiParam(value = "Result number from which results are to be returned", defaultValue = "0") @RequestParam(required = false) Integer start,
            @ApiParam(value = "Number of returned results", defaultValue = "20") @RequestParam(required = false) Integer limit,
            @ApiParam(value = "Sort by", defaultValue = "id") @RequestParam(required = false, defaultValue = "id") String orderBy,
            @ApiParam(value = "Sort direction", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection
    ) {
        // Unlike the mutating endpoints, the rights check here gets a no-op callback, so no audit
        // is prepared for a denied listing.
        authorizationHelper.assertFullAdministrationRights(() -> {});

        // start and limit arrive as null when omitted and are passed on unchanged; the swagger
        // defaults of 0 and 20 are documentation only. orderBy and orderDirection get real
        // defaults of "id" and ASC from the request parameter bindings.
        CountedResult<SystemMessage> systemMessages = systemMessageService.getSystemMessages(start, limit, orderBy, orderDirection);
        List<SystemMessageDto> dtos = systemMessages.getData().stream()
                .map(systemMessageMapper::toDto)
                .toList();
        // The total comes from the service result, not from the size of the converted page. With
        // 45 messages and limit 20, the response carries total 45 and 20 DTOs.
        return new CountedResult<>(systemMessages.getTotal(), dtos);
    }

    @ApiOperation(value = "(Admin) Adding new system message", notes = "Adds new system message", response = RestResult.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = RestResult.class),
            @ApiResponse(code = 400, message = "Bad Request", response = RestResult.class),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @PostMapping
    public ResponseEntity<RestResult> addSystemMessage(
            @ApiParam(required = true, value = "The executed query saves document view for logged-in user. The query is a JSON object with the following fields \n " +
                    " - **message** - message (required) \n " +
                    " - **startDate** - start date (example \"2024-06-12T08:46:00\")\n " +
                    " - **finishDate** - finish date\n " +
                    " - **groupId** - group if (null if for all users)\n " +
                    " - **enabled** - is active\n " +
                    " - **afterLogin** - show only after login")
            @RequestBody SystemMessageDto systemMessageDto,
            HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_CREATE_SYSTEM_MESSAGE);
        // The audit is built without params at this point, so a denied caller's failure audit
        // holds only the type.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // Conversion happens inside the try so that invalid DTO content also ends in the 400
            // response and a failure audit.
            SystemMessage systemMessage = systemMessageMapper.toEntity(systemMessageDto);
            // Params are attached before saving, so a failure in save still audits the submitted
            // values. A failure in toEntity happens earlier and leaves the audit without params.
            auditBuilder.params(getAuditParams(systemMessage));
            systemMessageService.save(systemMessage);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(new RestResult(true), OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            log.error("Error while adding system message: ", e);
            return new ResponseEntity<>(new RestResult(false, messageHelperBean.getMessage("Blad_podczas_dodawania_komunikatu")), BAD_REQUEST);
        }
    }

    @ApiOperation(value = "(Admin) Editing system message", notes = "Edits system message", response = RestResult.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = RestResult.class),
            @ApiResponse(code = 400, message = "Bad Request", response = RestResult.class),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @PatchMapping(value = "/update/{id}")
    public ResponseEntity<RestResult> updateSystemMessage(
            @ApiParam(required = true, value = "id of the system message") @PathVariable Long id,
            @ApiParam(required = true, value = "The executed query changes document view for logged-in user. The query is a JSON object with the following fields \n " +
                    " - **message** - message (required) \n " +
                    " - **startDate** - start date (example \"2024-06-12T08:46:00\")\n " +
                    " - **finishDate** - finish date\n " +
                    " - **groupId** - group if (null if for all users)\n " +
                    " - **enabled** - is active\n " +
                    " - **afterLogin** - show only after login")
            @RequestBody SystemMessageDto systemMessageDto,
            HttpServletRequest request
    ) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_UPDATE_SYSTEM_MESSAGE);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The stored message is read before the update so that the audit can show the values
            // it had before the change. A lookup failure for an unknown id is caught by the
            // generic catch and answered with 400.
            SystemMessage oldSystemMessage = systemMessageService.get(id);
            SystemMessage updatedSystemMessage = systemMessageMapper.toEntity(systemMessageDto);
            systemMessageService.updateSystemMessage(id, updatedSystemMessage);
            // Params are computed only after the update succeeds, so a failed update's audit
            // carries no field changes.
            auditBuilder.params(getUpdateMessageParams(oldSystemMessage, updatedSystemMessage));
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(new RestResult(true), OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            log.error("Error while editing system message: ", e);
            return new ResponseEntity<>(new RestResult(false, messageHelperBean.getMessage("Blad_podczas_edytowania_komunikatu")), BAD_REQUEST);
        }
    }

    @ApiOperation(value = "(Admin) Deleting system message", notes = "Deletes system message with given id", response = RestResult.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = RestResult.class),
            @ApiResponse(code = 400, message = "Bad Request", response = RestResult.class),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 404, message = "Not Found", response = RestResult.class),
    })
    @ResponseBody
    @DeleteMapping("/{id}")
    public ResponseEntity<RestResult> deleteMessage(@ApiParam(required = true, value = "Id of the system message") @PathVariable long id, HttpServletRequest request) {
        // The id is put into the params up front so that denial, not-found and other failure
        // audits all identify the message.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_DELETE_SYSTEM_MESSAGE)
                .params(ImmutableMap.of("SYSTEM_MESSAGE_ID", id));
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            SystemMessage systemMessage = systemMessageService.get(id);
            systemMessageService.delete(systemMessage);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(new RestResult(true), OK);
        } catch (SystemMessageNotFoundException e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            log.error("System message with id {} not found: ", id, e);
            return new ResponseEntity<>(new RestResult(false, messageHelperBean.getMessage("Nie_znaleziono_komunikatu_podczas_usuwania")), NOT_FOUND);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            log.error("Error while deleting system message: ", e);
            return new ResponseEntity<>(new RestResult(false, messageHelperBean.getMessage("Blad_podczas_usuwania_komunikatu")), BAD_REQUEST);
        }
    }

    @ResponseBody
    @PatchMapping(value = "/{id}")
    @ApiOperation(value = "", hidden = true)
    private ResponseEntity<?> updateMessageStatus(@PathVariable long id, @RequestParam boolean enabled, HttpServletRequest request) throws SystemMessageNotFoundException {
        // Both the id and the requested enabled value are recorded up front, so every audit
        // outcome shows what was asked for.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_CHANGE_STATUS_SYSTEM_MESSAGE).params(ImmutableMap.of("SYSTEM_MESSAGE_ID", id, "SYSTEM_MESSAGE_ENABLED", enabled));
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            SystemMessage systemMessage = systemMessageService.get(id);
            // The stored entity is changed in place and then saved whole, so only the enabled flag
            // differs from what was read.
            systemMessage.setEnabled(enabled);
            systemMessageService.update(systemMessage);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @PostMapping(value = "/{messageId}/read")
    @ApiOperation(value = "", hidden = true)
    public ResponseEntity<?> markMessageAsRead(@PathVariable long messageId, @RequestParam(required = false) boolean lastMessage, HttpServletRequest request) throws SystemMessageNotFoundException {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_READ_SYSTEM_MESSAGE);
        // A mutable insertion-ordered map is used because the message text can be added only after
        // the lookup. A failed lookup therefore leaves just the id in the failure audit.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("SYSTEM_MESSAGE_ID", messageId);
        auditBuilder.params(params);
        try {
            SystemMessage systemMessage = systemMessageService.get(messageId);
            params.put("SYSTEM_MESSAGE", systemMessage.getMessage());
            // The same map is handed to the builder again after the text is added.
            auditBuilder.params(params);
            // The read is recorded against the user name of the current user context.
            systemMessageReadHistoryService.markAsRead(systemMessage, UserContext.current().getUser().getUserName());
            if (lastMessage) {
                // Clearing this session flag happens only when the client marks its last message
                // as read.
                request.getSession().removeAttribute("showSystemMessages");
            }
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @PostMapping(value = "/sanitize")
    @ApiOperation(value = "", hidden = true)
    public ResponseEntity<?> sanitizeMessage(@RequestBody String message, @RequestParam SystemMessageType messageType ) {
        // Passes the raw request body and the type straight to the service and returns its result
        // with 200. There is no rights check and no audit here, and exceptions the service throws
        // go to the handlers at the end of the class.
        return new ResponseEntity<>(systemMessageService.sanitizeMessage(message, messageType), OK);
    }

    /**
     * Builds the edit audit params, each value as an "old > new" pair, including fields that did
     * not change.
     */
    private Map<String, Object> getUpdateMessageParams(SystemMessage oldSystemMessage, SystemMessage newSystemMessage) {
        // A new formatter is created per call, so concurrent requests never share its state.
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> oldGroups = oldSystemMessage.getGroups().stream()
                .map(UserGroup::getName)
                .toList();
        List<String> newGroups = newSystemMessage.getGroups().stream()
                .map(UserGroup::getName)
                .toList();
        // Each field goes through formatChange. For example, enabled going from false to true
        // gives "false > true", and groups changing from A to A and B give "[A] > [A, B]" through
        // List.toString.
        return new AuditParamsBuilder()
                .param("SYSTEM_MESSAGE_ID", oldSystemMessage.getId())
                .param("SYSTEM_MESSAGE",
                        formatChange(oldSystemMessage.getMessage(), newSystemMessage.getMessage())
                )
                .param("SYSTEM_MESSAGE_START_DATE",
                        formatChange(
                                oldSystemMessage.getStartDate() != null
                                        ? dateTimeFormatter.format(oldSystemMessage.getStartDate())
                                        : "",
                                newSystemMessage.getStartDate() != null
                                        ? dateTimeFormatter.format(newSystemMessage.getStartDate())
                                        : ""
                        )
                )
                .param("SYSTEM_MESSAGE_FINISH_DATE", formatChange(
                        oldSystemMessage.getFinishDate() != null
                                ? dateTimeFormatter.format(oldSystemMessage.getFinishDate())
                                : "",
                        newSystemMessage.getFinishDate() != null
                                ? dateTimeFormatter.format(newSystemMessage.getFinishDate())
                                : ""
                ))
                .param("SYSTEM_MESSAGE_GROUP",
                        formatChange(oldGroups, newGroups)
                )
                .param("SYSTEM_MESSAGE_ENABLED", formatChange(oldSystemMessage.isEnabled(), newSystemMessage.isEnabled()))
                .param("SYSTEM_MESSAGE_AFTER_LOGIN",
                        formatChange(
                                oldSystemMessage.isAfterLogin(),
                                newSystemMessage.isAfterLogin()
                        )
                ).build();
    }

    /**
     * Objects.toString maps null to an empty string, so a null old value and a new value "x" yield
     * " > x". The separator is a space, a greater-than sign and a space.
     */
    private String formatChange(Object oldValue, Object newValue) {
        return String.format("%s > %s",
                Objects.toString(oldValue, ""),
                Objects.toString(newValue, ""));
    }


    /**
     * These handlers apply only to exceptions that escape this controller's methods. Those come
     * from the status and mark-as-read rethrows, the listing, sanitizing, and the rights checks.
     * Create, edit and delete catch their own exceptions.
     */
    @ExceptionHandler(SystemMessageNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public RestResult handleNotFoundException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * An EmptyPropertyException is answered with status 206 and a failure RestResult carrying its
     * message.
     */
    @ExceptionHandler(EmptyPropertyException.class)
    @ResponseStatus(HttpStatus.PARTIAL_CONTENT)
    @ResponseBody
    public RestResult handleEmptyPropertyException(EmptyPropertyException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    private Map<String, Object> getAuditParams(SystemMessage systemMessage) {
        // Works on a clone of the shared formatter field, because SimpleDateFormat must not be
        // used by concurrent requests at once.
        SimpleDateFormat dateTimeFormatter = (SimpleDateFormat) this.dateTimeFormatter.clone();
        List<String> groups = systemMessage.getGroups().stream()
                .map(UserGroup::getName)
                .toList();
        // Insertion order keeps the audit fields in a fixed order. Groups are stored as a list of
        // names rather than a formatted string, and a null message is stored as an empty string.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("SYSTEM_MESSAGE", Objects.toString(systemMessage.getMessage(), ""));
        params.put("SYSTEM_MESSAGE_START_DATE", systemMessage.getStartDate() != null ? dateTimeFormatter.format(systemMessage.getStartDate()) : "");
        params.put("SYSTEM_MESSAGE_FINISH_DATE", systemMessage.getFinishDate() != null ? dateTimeFormatter.format(systemMessage.getFinishDate()) : "");
        params.put("SYSTEM_MESSAGE_GROUP", groups);
        params.put("SYSTEM_MESSAGE_ENABLED", systemMessage.isEnabled());
        params.put("SYSTEM_MESSAGE_AFTER_LOGIN", systemMessage.isAfterLogin());
        return params;
    }

}
