/*
 * Serves object definitions themselves, apart from any single application, under
 * /applications/objects. CRUD and the object-to-applications lookup go to
 * ApplicationObjectService, while the nesting-edge listing comes from
 * ApplicationFieldDefinitionService, so two services are injected side by side. Create sets 201
 * and delete sets 204. The other results are wrapped as 200 with no null checks, leaving any
 * not-found outcome to the service. Definitions made here can be attached to applications through
 * the nested /applications/{appId}/objects routes.
 */
package com.valdador.pwfl.web.controller.api.applications.appobject;

import com.valdador.pwfl.applications.appfield.dto.ApplicationObjectNestingEdgeDto;
import com.valdador.pwfl.applications.appfield.service.ApplicationFieldDefinitionService;
import com.valdador.pwfl.applications.application.dto.ApplicationDto;
import com.valdador.pwfl.applications.appobject.dto.ApplicationObjectDto;
import com.valdador.pwfl.applications.appobject.service.ApplicationObjectService;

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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "applications")
@RestController
@RequestMapping("/applications/objects")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ApplicationObjectController {

    /**
     * Backs every handler except getNestingEdges.
     */
    private final ApplicationObjectService applicationObjectService;
    /**
     * Used only by getNestingEdges; the object service takes no part in that route.
     */
    private final ApplicationFieldDefinitionService fieldDefinitionService;

    @GetMapping
    @ApiOperation(value = "Get shared objects", notes = "Returns shared library object definitions (not owned by a specific application)")
    @ApiResponses({
        @ApiResponse(code = 200, message = "OK")
    })
    public List<ApplicationObjectDto> getAll() {
        // The service's list is returned as the body with 200; an empty result gives an empty JSON
        // array.
        return applicationObjectService.getAllApplicationObjects();
    }

    /**
     * The literal "nesting-edges" segment outranks the "/{objectId}" GET pattern below, so it is
     * never parsed as a Long id.
     */
    @GetMapping("/nesting-edges")
    @ApiOperation(value = "Get OBJECT nesting edges", notes = "Returns source→target edges from all OBJECT field definitions for cycle-aware target picking")
    @ApiResponses({
        @ApiResponse(code = 200, message = "OK")
    })
    public List<ApplicationObjectNestingEdgeDto> getNestingEdges() {
        // The result is not filtered by object or application, so the caller receives every edge
        // in a single response.
        return fieldDefinitionService.getObjectNestingEdges();
    }

    @GetMapping("/{objectId}/applications")
    @ApiOperation(value = "Get applications using this object", notes = "Returns applications that have this object assigned")
    @ApiResponses({
        @ApiResponse(code = 200, message = "OK"),
        @ApiResponse(code = 404, message = "Object not found")
    })
    public List<ApplicationDto> getApplicationsForObject(
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // Works in the reverse direction from the nested assignment listing: given an object id,
        // it returns the applications that have it assigned.
        return applicationObjectService.getApplicationsByApplicationObjectId(objectId);
    }

    @GetMapping("/{objectId}")
    @ApiOperation(value = "Get object by id", notes = "Returns a single object definition")
    @ApiResponses({
        @ApiResponse(code = 200, message = "OK"),
        @ApiResponse(code = 404, message = "Object not found")
    })
    public ResponseEntity<ApplicationObjectDto> getById(
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // ok() wraps whatever the service returns, so a 404 for an unknown id can only arise from
        // an exception in the service.
        return ResponseEntity.ok(applicationObjectService.getApplicationObjectById(objectId));
    }

    @PostMapping
    @ApiOperation(value = "Create a new object", notes = "Creates an object definition. Omit owningApplicationId for a shared library object; set it to create an application-owned object.")
    @ApiResponses({
        @ApiResponse(code = 201, message = "Object created"),
        @ApiResponse(code = 400, message = "Invalid input data")
    })
    public ResponseEntity<ApplicationObjectDto> create(
            @ApiParam(value = "Object data", required = true) @RequestBody ApplicationObjectDto dto) {
        // The DTO is passed through without inspection; whether owningApplicationId is set is left
        // for the service to act on.
        ApplicationObjectDto created = applicationObjectService.createApplicationObject(dto);
        return ResponseEntity.status(HttpStatus.CREATED).body(created);
    }

    @PutMapping("/{objectId}")
    @ApiOperation(value = "Update an object", notes = "Updates an existing object definition")
    @ApiResponses({
        @ApiResponse(code = 200, message = "Object updated"),
        @ApiResponse(code = 404, message = "Object not found"),
        @ApiResponse(code = 400, message = "Invalid input data")
    })
    public ResponseEntity<ApplicationObjectDto> update(
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Object data", required = true) @RequestBody ApplicationObjectDto dto) {
        // The path id and the body go to the service separately. The result is wrapped as 200 with
        // no null check, so not-found handling rests with the service.
        return ResponseEntity.ok(applicationObjectService.updateApplicationObject(objectId, dto));
    }

    @DeleteMapping("/{objectId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Delete an object", notes = "Deletes a global object definition")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Object deleted"),
        @ApiResponse(code = 404, message = "Object not found")
    })
    public void delete(
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // The 204 is fixed by @ResponseStatus; only an exception from the service changes the
        // outcome.
        applicationObjectService.deleteApplicationObject(objectId);
    }
}
