/*
 * Handles create, read, update and delete for instances of an application object, along with a
 * form schema, a lightweight summary, a delete preview and starting a process from a
 * process-button field. Every path nests under /applications/{appId}/objects/{objectId}/instances.
 * Each handler forwards appId and objectId with its other inputs to
 * ApplicationObjectInstanceService, except the process start, which goes to
 * ApplicationProcessButtonService. The schema and process-start handlers also pass the current
 * user name read from SessionUtils. getById and update turn a null service result into 404, while
 * the other handlers rely on service exceptions. An ApplicationProcessButtonAccessDeniedException
 * raised from any handler here becomes a 403 carrying a JsonMessage.
 */
package com.valdador.pwfl.web.controller.api.applications.appinstance;

import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceDeleteInfoDto;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceDto;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceFormDto;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceSummaryDto;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationProcessButtonStartResultDto;
import com.valdador.pwfl.applications.appinstance.exception.ApplicationProcessButtonAccessDeniedException;
import com.valdador.pwfl.applications.appinstance.service.ApplicationObjectInstanceService;
import com.valdador.pwfl.applications.appinstance.service.ApplicationProcessButtonService;
import com.valdador.pwfl.web.util.JsonMessage;
import com.valdador.pwfl.web.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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
@RequestMapping("/applications/{appId}/objects/{objectId}/instances")
@Api(tags = "applications")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ApplicationObjectInstanceController {

    /**
     * Handles every instance operation except starting a process from a button.
     */
    private final ApplicationObjectInstanceService instanceService;
    private final ApplicationProcessButtonService processButtonService;

    /**
     * "/schema" and "/summary" are literal segments, and Spring prefers them over the {instanceId}
     * pattern. So GET .../instances/schema is not parsed as a Long instance id.
     */
    @GetMapping("/schema")
    @ApiOperation(value = "Get form schema", notes = "Returns field definitions with current values if instanceId is provided")
    @ApiResponses(@ApiResponse(code = 200, message = "OK"))
    public ApplicationObjectInstanceFormDto getSchema(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam("Instance id (optional, for edit mode)") @RequestParam(required = false) Long instanceId) {
        // A missing instanceId reaches the service as null. The user name is read from the session
        // on each request, so the result can differ per logged-in user.
        return instanceService.getInstanceForm(appId, objectId, instanceId, SessionUtils.getLoggedUserName());
    }

    @GetMapping
    @ApiOperation(value = "Get all instances", notes = "Returns a list of all instances with field values")
    @ApiResponses(@ApiResponse(code = 200, message = "OK"))
    public List<ApplicationObjectInstanceDto> getAll(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // Returns every instance the service yields. This handler takes no paging or filter
        // parameters.
        return instanceService.getInstances(appId, objectId);
    }

    @GetMapping("/summary")
    @ApiOperation(value = "Get instances summary", notes = "Returns a lightweight list of instances with optional requested field columns")
    @ApiResponses(@ApiResponse(code = 200, message = "OK"))
    public List<ApplicationObjectInstanceSummaryDto> getSummary(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam("Optional field definition ids for summary columns") @RequestParam(required = false) List<Long> columnFieldIds) {
        // columnFieldIds accepts repeated parameters or a comma-separated value:
        // ?columnFieldIds=3,7 and ?columnFieldIds=3&columnFieldIds=7 both bind to [3, 7]. When the
        // parameter is absent, the service receives null.
        return instanceService.getInstancesSummary(appId, objectId, columnFieldIds);
    }

    @GetMapping("/{instanceId}")
    @ApiOperation(value = "Get instance by id", notes = "Returns a single instance with all field values")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "Instance not found")
    })
    public ResponseEntity<ApplicationObjectInstanceDto> getById(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance id", required = true) @PathVariable Long instanceId) {
        ApplicationObjectInstanceDto dto = instanceService.getInstanceById(appId, objectId, instanceId);
        // A null result is treated as "not found".
        if (dto == null) {
            // Sends a 404 with an empty body instead of a null 200 body.
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(dto);
    }

    @PostMapping
    @ApiOperation(value = "Create a new instance", notes = "Creates a new instance with the provided field values")
    @ApiResponses({
            @ApiResponse(code = 201, message = "Instance created"),
            @ApiResponse(code = 400, message = "Invalid or missing required field values")
    })
    public ResponseEntity<ApplicationObjectInstanceDto> create(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance data", required = true) @RequestBody ApplicationObjectInstanceDto dto) {
        // No null check here, so any failure must come from the service as an exception.
        ApplicationObjectInstanceDto created = instanceService.createInstance(appId, objectId, dto);
        // Responds 201 with the created instance as the body. No Location header is set.
        return ResponseEntity.status(HttpStatus.CREATED).body(created);
    }

    @PutMapping("/{instanceId}")
    @ApiOperation(value = "Update an instance", notes = "Updates field values of an existing instance")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Instance updated"),
            @ApiResponse(code = 404, message = "Instance not found"),
            @ApiResponse(code = 400, message = "Invalid or missing required field values")
    })
    public ResponseEntity<ApplicationObjectInstanceDto> update(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance id", required = true) @PathVariable Long instanceId,
            @ApiParam(value = "Instance data", required = true) @RequestBody ApplicationObjectInstanceDto dto) {
        ApplicationObjectInstanceDto updated = instanceService.updateInstance(appId, objectId, instanceId, dto);
        // Same null-to-404 handling as getById, so an update of a missing instance yields 404
        // rather than an empty 200.
        if (updated == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(updated);
    }

    @PostMapping("/{instanceId}/process-buttons/{fieldDefinitionId}/start")
    @ResponseStatus(HttpStatus.OK)
    @ApiOperation(value = "Start process from an application process button", notes = "Starts a process using values persisted on the selected application object instance")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Process started"),
            @ApiResponse(code = 403, message = "No rights to create process"),
            @ApiResponse(code = 404, message = "Instance not found")
    })
    public ApplicationProcessButtonStartResultDto startProcessFromButton(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance id", required = true) @PathVariable Long instanceId,
            @ApiParam(value = "Process button field definition id", required = true) @PathVariable Long fieldDefinitionId) {
        // The logged-in user name is passed last. When the service throws
        // ApplicationProcessButtonAccessDeniedException, that exception is turned into a 403 by
        // this controller's handler instead of propagating further.
        return processButtonService.start(
                appId,
                objectId,
                instanceId,
                fieldDefinitionId,
                SessionUtils.getLoggedUserName());
    }

    @GetMapping("/{instanceId}/delete-info")
    @ApiOperation(value = "Get delete confirmation info", notes = "Returns whether the instance is referenced by others and whether it has nested OBJECT links")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "Instance not found")
    })
    public ApplicationObjectInstanceDeleteInfoDto getDeleteInfo(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance id", required = true) @PathVariable Long instanceId) {
        // Read-only and takes no user name. A client can call it to decide whether to pass
        // deleteLinkedInstances on the later DELETE.
        return instanceService.getDeleteInfo(appId, objectId, instanceId);
    }

    /**
     * Returns 204 with no body. deleteLinkedInstances defaults to false, so DELETE .../instances/5
     * and DELETE .../instances/5?deleteLinkedInstances=false behave the same.
     */
    @DeleteMapping("/{instanceId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Delete an instance", notes = "Deletes an instance and unlinks it from OBJECT fields. Optionally cascades to linked nested instances.")
    @ApiResponses({
            @ApiResponse(code = 204, message = "Instance deleted"),
            @ApiResponse(code = 404, message = "Instance not found")
    })
    public void delete(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance id", required = true) @PathVariable Long instanceId,
            @ApiParam("Also delete linked nested object instances") @RequestParam(value = "deleteLinkedInstances", defaultValue = "false") boolean deleteLinkedInstances) {
        // The flag is forwarded as a primitive boolean, so the service never sees null for it.
        instanceService.deleteInstance(appId, objectId, instanceId, deleteLinkedInstances);
    }

    @ExceptionHandler(ApplicationProcessButtonAccessDeniedException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public JsonMessage handleProcessButtonAccessDenied(ApplicationProcessButtonAccessDeniedException exception) {
        // The body is a JsonMessage with false as its first argument and the exception's message
        // as its second. If the exception carries no message, that second argument is null.
        return new JsonMessage(false, exception.getMessage());
    }
}
