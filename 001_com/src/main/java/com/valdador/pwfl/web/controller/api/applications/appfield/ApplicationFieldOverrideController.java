/*
 * Serves the application-specific view of an object's fields: reading its definitions with
 * per-application overrides, and saving those overrides. Both endpoints sit under
 * /applications/{appId}/objects/{objectId}. They hand appId, objectId and, for the save, the
 * request body to the same ApplicationFieldDefinitionService type that the object-level field
 * controller uses. Apart from that injected service, the controller holds no state.
 */
package com.valdador.pwfl.web.controller.api.applications.appfield;

import com.valdador.pwfl.applications.appfield.dto.ApplicationFieldDefinitionDto;
import com.valdador.pwfl.applications.appfield.service.ApplicationFieldDefinitionService;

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
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/applications/{appId}/objects/{objectId}")
@Api(tags = "applications")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ApplicationFieldOverrideController {

    private final ApplicationFieldDefinitionService fieldDefinitionService;

    @GetMapping("/fields")
    @ApiOperation(value = "Get fields for object in application", notes = "Returns field definitions with per-application property overrides applied")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "Object not assigned to application")
    })
    public List<ApplicationFieldDefinitionDto> getFieldsForApplication(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // The list is returned directly as the body with 200. The documented 404 can only arise
        // from an exception raised by the service.
        return fieldDefinitionService.getFieldsForApplication(appId, objectId);
    }

    /**
     * This mapping uses PUT on /field-overrides, a sibling path of /fields rather than a child of
     * it. So GET /fields and PUT /field-overrides address the same object through different
     * segments.
     */
    @PutMapping("/field-overrides")
    @ApiOperation(value = "Save field property overrides", notes = "Saves per-application overrides for editable and showInInstanceTable without changing layout or names")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Invalid input data"),
            @ApiResponse(code = 404, message = "Object or field not found")
    })
    public ResponseEntity<List<ApplicationFieldDefinitionDto>> saveFieldOverrides(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Field definitions with override config", required = true) @RequestBody List<ApplicationFieldDefinitionDto> fields) {
        // The body list is passed on unchanged together with both path ids, and the service's
        // returned list becomes the 200 response body.
        return ResponseEntity.ok(fieldDefinitionService.saveFieldOverrides(appId, objectId, fields));
    }
}
