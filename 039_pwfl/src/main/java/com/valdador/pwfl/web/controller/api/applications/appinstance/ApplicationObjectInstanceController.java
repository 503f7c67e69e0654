/*
 * Exposes create, read, update and delete over HTTP for the instances of one object inside one
 * application, with both ids taken from the URL path of every request. Each handler passes appId
 * and objectId, plus the instance id or body where present, straight to the instance service and
 * returns or wraps its result. A null result from the service becomes a 404 in getById and update.
 * create answers 201 with the created instance, and delete answers 204 with no body.
 */
package com.valdador.pwfl.web.controller.api.applications.appinstance;

import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceDto;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceFormDto;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceSummaryDto;
import com.valdador.pwfl.applications.appinstance.service.ApplicationObjectInstanceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/applications/{appId}/objects/{objectId}/instances")
@Api(tags = "applications")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ApplicationObjectInstanceController {

    private final ApplicationObjectInstanceService instanceService;

    /**
     * Spring prefers literal path segments over a pattern such as "/{instanceId}", so a GET on
     * ".../instances/schema" reaches this method rather than getById.
     */
    @GetMapping("/schema")
    @ApiOperation(value = "Get form schema",
            notes = "Returns field definitions with current values if instanceId is provided")
    @ApiResponses(value = @ApiResponse(code = 200, message = "OK"))
    public ApplicationObjectInstanceFormDto getSchema(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance id (optional, for edit mode)") @RequestParam(required = false) Long instanceId) {
        // instanceId stays null when the query parameter is absent and is passed on as is, so the
        // service must handle both the new-instance and the edit case.
        return instanceService.getInstanceForm(appId, objectId, instanceId);
    }

    @GetMapping
    @ApiOperation(value = "Get all instances",
            notes = "Returns a list of all instances with field values")
    @ApiResponses(value = @ApiResponse(code = 200, message = "OK"))
    public List<ApplicationObjectInstanceDto> getAll(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // Returns full instances with field values, unlike getSummary, and Spring serialises an
        // empty list as "[]".
        return instanceService.getInstances(appId, objectId);
    }

    /**
     * Like "/schema", this literal path takes precedence over "/{instanceId}".
     */
    @GetMapping("/summary")
    @ApiOperation(value = "Get instances summary",
            notes = "Returns a lightweight list of instances with id and name only, without field values")
    @ApiResponses(value = @ApiResponse(code = 200, message = "OK"))
    public List<ApplicationObjectInstanceSummaryDto> getSummary(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        return instanceService.getInstancesSummary(appId, objectId);
    }

    @GetMapping("/{instanceId}")
    @ApiOperation(value = "Get instance by id",
            notes = "Returns a single instance with all field values")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "Instance not found")
    })
    public ResponseEntity<ApplicationObjectInstanceDto> getById(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance id", required = true) @PathVariable Long instanceId) {
        // The service is expected to return null rather than throw when no instance matches the
        // three ids.
        ApplicationObjectInstanceDto dto = instanceService.getInstanceById(appId, objectId, instanceId);
        // Without this check a missing instance would come back as 200 with an empty body.
        if (dto == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(dto);
    }

    @PostMapping
    @ApiOperation(value = "Create a new instance",
            notes = "Creates a new instance with the provided field values")
    @ApiResponses({
            @ApiResponse(code = 201, message = "Instance created"),
            @ApiResponse(code = 400, message = "Invalid or missing required field values")
    })
    public ResponseEntity<ApplicationObjectInstanceDto> create(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance data", required = true) @RequestBody ApplicationObjectInstanceDto dto) {
        // The body DTO is handed over together with the path ids; validation of required field
        // values happens inside the service.
        ApplicationObjectInstanceDto created = instanceService.createInstance(appId, objectId, dto);
        // The status is set explicitly because a plain return would give 200, not the 201 that is
        // documented.
        return ResponseEntity.status(HttpStatus.CREATED).body(created);
    }

    @PutMapping("/{instanceId}")
    @ApiOperation(value = "Update an instance",
            notes = "Updates field values of an existing instance")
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
        // A null return means the instance was not found and is turned into a 404 below.
        ApplicationObjectInstanceDto updated = instanceService.updateInstance(appId, objectId, instanceId, dto);
        if (updated == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(updated);
    }

    @DeleteMapping("/{instanceId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Delete an instance",
            notes = "Deletes an instance along with all its field values")
    @ApiResponses({
            @ApiResponse(code = 204, message = "Instance deleted"),
            @ApiResponse(code = 404, message = "Instance not found")
    })
    public void delete(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Instance id", required = true) @PathVariable Long instanceId) {
        // This handler has no not-found branch of its own, so it returns 204 whenever
        // deleteInstance returns without throwing.
        instanceService.deleteInstance(appId, objectId, instanceId);
    }
}
