/*
 * Exposes REST endpoints under /applications/{appId}/objects that list, assign and unassign object
 * definitions for one application; each handler reads its ids from the path and passes them
 * straight to ApplicationObjectService, which does all lookups and changes, so the controller
 * holds no state of its own.
 */
package com.valdador.pwfl.applications.appobject.controller;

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
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/applications/{appId}/objects")
@Api(tags = "applications")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ApplicationObjectAssignController {

    /**
     * Set once through the Lombok-generated constructor that Spring autowires, so it is never
     * reassigned.
     */
    private final ApplicationObjectService applicationObjectService;

    @GetMapping
    @ApiOperation(value = "Get objects by application",
            notes = "Returns a list of object definitions assigned to the given application")
    @ApiResponses(@ApiResponse(code = 200, message = "OK"))
    public List<ApplicationObjectDto> getByApplication(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId) {
        // The service's list is returned as the response body with the default 200 status.
        return applicationObjectService.getApplicationObjectsByApplicationId(appId);
    }

    /**
     * Assignment takes no request body; both ids come from the path, so a request to
     * /applications/5/objects/9 links object 9 to application 5.
     */
    @PostMapping("/{objectId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Assign object to application",
            notes = "Assigns an existing object definition to an application")
    @ApiResponses({
            // These codes only feed the Swagger documentation; the 204 on success comes from
            // @ResponseStatus, and any 404 depends on what the service throws.
            @ApiResponse(code = 204, message = "Object assigned"),
            @ApiResponse(code = 404, message = "Application or object not found")
    })
    public void assign(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // The service takes the object id first and the application id second, the reverse of
        // their order in the path and parameters.
        applicationObjectService.assignToApplication(objectId, appId);
    }

    @DeleteMapping("/{objectId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Remove object from application",
            notes = "Removes the assignment of an object from an application")
    @ApiResponses({
            @ApiResponse(code = 204, message = "Assignment removed"),
            @ApiResponse(code = 404, message = "Application or object not found")
    })
    public void removeAssignment(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // Same argument order as assign: objectId, then appId.
        applicationObjectService.removeFromApplication(objectId, appId);
    }
}
