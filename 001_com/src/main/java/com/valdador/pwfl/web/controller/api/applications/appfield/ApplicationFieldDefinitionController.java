/*
 * Exposes REST endpoints under /applications/objects/{objectId}/fields to list, fetch and
 * bulk-save the field definitions of one application object. Each handler passes the path's
 * objectId, plus any field id, request body or query parameters, straight to
 * ApplicationFieldDefinitionService and returns that service's result. The controller keeps no
 * state beyond the injected service. None of these handlers builds an error response itself, so
 * any status other than 200 has to come from the service throwing.
 */
package com.valdador.pwfl.web.controller.api.applications.appfield;

import com.valdador.pwfl.applications.appfield.dto.ApplicationFieldDefinitionDto;
import com.valdador.pwfl.applications.appfield.service.ApplicationFieldDefinitionService;
import com.valdador.pwfl.applications.appobject.enums.FormLabelLayout;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/applications/objects/{objectId}/fields")
@Api(tags = "applications")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ApplicationFieldDefinitionController {

    private final ApplicationFieldDefinitionService fieldDefinitionService;

    @GetMapping
    @ApiOperation(value = "Get all fields", notes = "Returns a list of all field definitions for the given object")
    @ApiResponses(@ApiResponse(code = 200, message = "OK"))
    public List<ApplicationFieldDefinitionDto> getAll(
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // The service's list becomes the body with a default 200 status. An unknown objectId gives
        // a non-200 status only if the service raises an exception.
        return fieldDefinitionService.getFieldsByAppObjectId(objectId);
    }

    @GetMapping("/{fieldId}")
    @ApiOperation(value = "Get field by id", notes = "Returns a single field definition")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "Field not found")
    })
    public ResponseEntity<ApplicationFieldDefinitionDto> getById(
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Field id", required = true) @PathVariable Long fieldId) {
        // There is no null check before ResponseEntity.ok, unlike getById in the instance
        // controller, so the 404 listed above depends on the service throwing.
        return ResponseEntity.ok(fieldDefinitionService.getFieldById(objectId, fieldId));
    }

    /**
     * The body binds to a List, so even one field must be sent as a JSON array.
     * formCreatorGridRows and labelLayout are optional query parameters and reach the service as
     * null when absent. labelLayout binds by FormLabelLayout constant name, so an unknown name
     * fails conversion before the service is called.
     */
    @PostMapping
    @ApiOperation(value = "Save field definitions", notes = "Synchronizes field definitions for the object in one transaction: items with id are updated, items without id are created. Any existing field for this object whose id is not present in the request body is deleted (an empty array removes all fields). Request body is a JSON array (including a single-element array).")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Invalid input data"),
            @ApiResponse(code = 404, message = "Object or field not found"),
            @ApiResponse(code = 409, message = "Conflict (e.g. duplicate field key)")
    })
    public ResponseEntity<List<ApplicationFieldDefinitionDto>> save(
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Field definitions", required = true) @RequestBody List<ApplicationFieldDefinitionDto> fields,
            @ApiParam("Form creator grid row count") @RequestParam(required = false) Integer formCreatorGridRows,
            @ApiParam("Form label layout TABLE|FLOATING") @RequestParam(required = false) FormLabelLayout labelLayout) {
        // The service receives the arguments in path, body, rows, layout order, and its returned
        // list is sent back with 200.
        return ResponseEntity.ok(fieldDefinitionService.saveFields(objectId, fields, formCreatorGridRows, labelLayout));
    }
}
