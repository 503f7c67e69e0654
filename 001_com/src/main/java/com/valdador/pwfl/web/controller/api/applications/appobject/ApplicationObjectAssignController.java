/*
 * Manages which object definitions are assigned to one application, with every route nested under
 * /applications/{appId}/objects. Each handler hands the path ids to the injected
 * ApplicationObjectService and returns either its list or an empty 204; assign and update also
 * pass the showOnObjectList flag. The service methods take the object id before the application
 * id, the reverse of the URL order, so argument order matters when these calls are edited. The
 * controller keeps no state of its own.
 */
package com.valdador.pwfl.web.controller.api.applications.appobject;

import com.valdador.pwfl.applications.application.dto.IdsOrderDto;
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
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "applications")
@RestController
@RequestMapping("/applications/{appId}/objects")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ApplicationObjectAssignController {

    /**
     * Injected once through the Lombok constructor and shared by all handlers.
     */
    private final ApplicationObjectService applicationObjectService;

    @GetMapping
    @ApiOperation(value = "Get objects by application", notes = "Returns a list of object definitions assigned to the given application")
    @ApiResponses({
        @ApiResponse(code = 200, message = "OK")
    })
    public List<ApplicationObjectDto> getByApplication(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId) {
        // The list is returned directly as the JSON body with 200, without a ResponseEntity
        // wrapper.
        return applicationObjectService.getApplicationObjectsByApplicationId(appId);
    }

    /**
     * The literal "/reorder" outranks the "/{objectId}" pattern that also takes PUT, so a reorder
     * request is never read as objectId "reorder".
     */
    @PutMapping("/reorder")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Reorder objects in application", notes = "Sets assignment orderNo from the complete ordered object id list")
    public void reorder(
            @PathVariable Long appId,
            @RequestBody IdsOrderDto body) {
        // appId limits the reorder to this application's assignments; the id list is forwarded
        // unchanged, and checking that it is complete is left to the service.
        applicationObjectService.reorderAssignments(appId, body.getIds());
    }

    @PostMapping("/{objectId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Assign object to application", notes = "Assigns an existing object definition to an application")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Object assigned"),
        @ApiResponse(code = 404, message = "Application or object not found")
    })
    public void assign(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Show on application objects list") @RequestParam(value = "showOnObjectList", defaultValue = "true") boolean showOnObjectList) {
        // When the query parameter is absent, showOnObjectList defaults to true, so POST
        // /applications/7/objects/3 assigns object 3 to application 7 as shown on the list. Note
        // the swapped argument order: objectId first, then appId.
        applicationObjectService.assignToApplication(objectId, appId, showOnObjectList);
    }

    @PutMapping("/{objectId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Update object assignment", notes = "Updates showOnObjectList for an existing application-object assignment")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Assignment updated"),
        @ApiResponse(code = 404, message = "Application, object or assignment not found")
    })
    public void updateAssignment(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId,
            @ApiParam(value = "Show on application objects list", required = true) @RequestParam("showOnObjectList") boolean showOnObjectList) {
        // Unlike assign, the flag has no default here: a PUT without showOnObjectList is rejected
        // by Spring with 400 before the service is called.
        applicationObjectService.updateAssignmentShowOnObjectList(objectId, appId, showOnObjectList);
    }

    @DeleteMapping("/{objectId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Remove object from application", notes = "Removes the assignment of an object from an application")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Assignment removed"),
        @ApiResponse(code = 404, message = "Application or object not found")
    })
    public void removeAssignment(
            @ApiParam(value = "Application id", required = true) @PathVariable Long appId,
            @ApiParam(value = "Object id", required = true) @PathVariable Long objectId) {
        // Both ids are forwarded with the object first. Nothing here inspects a result, so any 404
        // must come from an exception in the service.
        applicationObjectService.removeFromApplication(objectId, appId);
    }
}
