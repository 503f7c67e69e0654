/*
 * Exposes applications over HTTP under /applications. Each handler forwards its path id or JSON
 * body to the injected ApplicationService and turns the result into a status code. Update maps a
 * null service result to 404. Reorder and delete answer 204 unless the service throws. No state is
 * kept between requests beyond the shared service reference.
 */
package com.valdador.pwfl.web.controller.api.applications.application;

import com.valdador.pwfl.applications.application.dto.ApplicationDto;
import com.valdador.pwfl.applications.application.dto.IdsOrderDto;
import com.valdador.pwfl.applications.application.service.ApplicationService;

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
@RequestMapping("/applications")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ApplicationController {

    private final ApplicationService applicationService;

    @GetMapping
    @ApiOperation(value = "Get all applications", notes = "Returns a list of all applications")
    @ApiResponses({
        @ApiResponse(code = 200, message = "OK")
    })
    public ResponseEntity<List<ApplicationDto>> getAllApplications() {
        // The service's list goes back with 200; an empty list still gives 200 with an empty JSON
        // array.
        List<ApplicationDto> applications = applicationService.getAllApplications();
        return ResponseEntity.ok(applications);
    }

    @PostMapping
    @ApiOperation(value = "Create a new application", notes = "Creates a new application with the provided data")
    @ApiResponses({
        @ApiResponse(code = 201, message = "Application created"),
        @ApiResponse(code = 400, message = "Invalid input data")
    })
    public ResponseEntity<ApplicationDto> createApplication(
            @ApiParam(value = "Application data", required = true) @RequestBody ApplicationDto applicationDto) {

        ApplicationDto created = applicationService.createApplication(applicationDto);
        // Answers 201 with the stored DTO as the body; no Location header is added.
        return ResponseEntity.status(HttpStatus.CREATED).body(created);
    }

    /**
     * Both this and "/{id}" take PUT, but Spring prefers the literal "/reorder" segment over the
     * pattern, so reorder requests reach this method whatever the declaration order.
     */
    @PutMapping("/reorder")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Reorder applications", notes = "Sets orderNo from the complete ordered id list")
    public void reorderApplications(@RequestBody IdsOrderDto body) {
        // The ordered id list is forwarded unchanged; which ids must appear and how orderNo is
        // numbered is decided by the service. A request with no body is rejected by Spring with
        // 400 before this line, since @RequestBody is required by default.
        applicationService.reorderApplications(body.getIds());
    }

    @PutMapping("/{id}")
    @ApiOperation(value = "Update an application", notes = "Updates an existing application with the provided data")
    @ApiResponses({
        @ApiResponse(code = 200, message = "Application updated"),
        @ApiResponse(code = 404, message = "Application not found"),
        @ApiResponse(code = 400, message = "Invalid input data")
    })
    public ResponseEntity<ApplicationDto> updateApplication(
            @ApiParam(value = "Application id", required = true) @PathVariable Long id,
            @ApiParam(value = "Application data", required = true) @RequestBody ApplicationDto applicationDto) {

        ApplicationDto updated = applicationService.updateApplication(id, applicationDto);
        // A null from the service is the only not-found signal checked here; for example, PUT
        // /applications/99 with an unknown id returns 404 with an empty body.
        if (updated == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(updated);
    }

    @DeleteMapping("/{id}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiOperation(value = "Delete an application", notes = "Deletes an application by id")
    @ApiResponses({
        @ApiResponse(code = 204, message = "No content — resource removed or already absent")
    })
    public void deleteApplication(
            @ApiParam(value = "Application id", required = true) @PathVariable Long id) {

        // The 204 comes from @ResponseStatus, so deleting an id that is already gone still answers
        // 204 unless the service throws.
        applicationService.deleteApplication(id);
    }
}
