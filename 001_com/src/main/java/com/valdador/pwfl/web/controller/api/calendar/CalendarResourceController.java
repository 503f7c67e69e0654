/*
 * REST endpoints to list, read, create, update and delete calendar resources, to return them as
 * trees, and to check whether resources are busy in a time window. Create, update and delete each
 * require full administration rights and leave an audit record in the request attribute "audit".
 * That record is a success after the service call returns, or a failure if the call throws. The
 * plain list and the admin tree use the same rights check with an empty callback, so they record
 * no audit. Reading one resource is allowed to admins or to users the service grants view access.
 * The occupancy check builds a Period and an optional excluded event, then asks the availability
 * service about each id.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendar.Period;
import com.valdador.pwfl.calendar.resource.CalendarResource;
import com.valdador.pwfl.calendar.resource.CalendarResourceAvailabilityService;
import com.valdador.pwfl.calendar.resource.CalendarResourceCheckEventExclusion;
import com.valdador.pwfl.calendar.resource.CalendarResourceService;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourcePermissionException;
import com.valdador.pwfl.calendar.resource.tree.CalendarResourceTreeNode;
import com.valdador.pwfl.calendar.support.CalendarDateConverter;
import com.valdador.pwfl.web.dto.calendar.CalendarResourceCheckEventExclusionDto;
import com.valdador.pwfl.web.dto.calendar.CalendarResourceOccupiedStatusDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;

import io.swagger.annotations.Api;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("calendar/resource")
@Api(hidden = true)
@Slf4j
public class CalendarResourceController {

    private final CalendarResourceService calendarResourceService;
    private final CalendarResourceAvailabilityService calendarResourceAvailabilityService;
    private final AuthorizationHelper authorizationHelper;
    private final CalendarMapper calendarMapper;
    private final UserService userService;
    private final CalendarDateConverter calendarDateConverter;

    @GetMapping()
    public List<CalendarResource> getCalendarResources() {
        // The empty callback means a refused caller leaves no audit attribute behind, unlike the
        // write endpoints.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        return calendarResourceService.getCalendarResources();
    }

    @GetMapping("/{id}")
    public CalendarResource getCalendarResource(@PathVariable Long id) {
        User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");

        // The admin check runs first, so the service's view-access lookup only happens for
        // non-admins.
        if (!Authorization.checkIsUserAdmin(user.getUserName())
                && !calendarResourceService.hasAccessToViewResource(user, id)) {
            throw new CalendarResourcePermissionException();
        }

        return calendarResourceService.getCalendarResource(id);
    }

    @PostMapping()
    @ResponseStatus(HttpStatus.CREATED)
    public CalendarResource createCalendarResource(@RequestBody CalendarResource calendarResource,
                                                   HttpServletRequest request) {

        // Audit parameters start from the request body, so a failure before the service returns
        // still records what was asked for.
        var auditParamsBuilder = new AuditParamsBuilder()
                .params(paramsFromCalendarResource(calendarResource));
        // The builder already holds the body's parameters when the rights check runs, so the
        // failure record set in its callback carries them.
        var auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CREATE_CALENDAR_RESOURCE)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(
                () -> request.setAttribute("audit", auditBuilder.buildFailure()));

        try {
            var createdCalendarResource = calendarResourceService.createCalendarResource(calendarResource);
            // After creation the generated id is added, and the fields are read again from the
            // saved entity, which may differ from the submitted one.
            auditParamsBuilder.param("id", createdCalendarResource.getId())
                    .params(paramsFromCalendarResource(createdCalendarResource));
            auditBuilder.params(auditParamsBuilder.build());
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return createdCalendarResource;
        } catch (Exception ex) {
            // Whatever parameters were gathered up to the throw are recorded with the failure, and
            // the exception is rethrown unchanged so normal error handling still applies.
            request.setAttribute("audit", auditBuilder
                    .params(auditParamsBuilder.build())
                    .buildFailure());
            throw ex;
        }
    }

    @PatchMapping("/{id}")
    public CalendarResource updateCalendarResource(@PathVariable Long id,
                                                   @RequestBody CalendarResource calendarResource,
                                                   HttpServletRequest request) {
        var auditParamsBuilder = new AuditParamsBuilder()
                .param("id", id)
                .params(paramsFromCalendarResource(calendarResource));
        var auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_CALENDAR_RESOURCE)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(
                () -> request.setAttribute("audit", auditBuilder.buildFailure()));

        try {
            // The stored state is read before updating so the audit can pair old and new values;
            // if this read throws, the catch records a failure and no update is attempted.
            var oldCalendarResource = calendarResourceService.getCalendarResource(id);
            var updatedCalendarResource = calendarResourceService.updateCalendarResource(id, calendarResource);
            // The pairs are added on top of the parameters already taken from the request body.
            auditParamsBuilder.params(paramsFromCalendarResource(oldCalendarResource, updatedCalendarResource));
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return updatedCalendarResource;
        } catch (Exception ex) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw ex;
        }
    }

    @DeleteMapping("/{id}")
    public RestResult deleteCalendarResource(@PathVariable Long id, HttpServletRequest request) {
        // Deletion audits only the id, because the resource's fields are not loaded here.
        var auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_CALENDAR_RESOURCE)
                .params(new AuditParamsBuilder().param("id", id).build());
        authorizationHelper.assertFullAdministrationRights(
                () -> request.setAttribute("audit", auditBuilder.buildFailure()));

        try {
            calendarResourceService.deleteCalendarResource(id);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            // This RestResult is reached only if deleteCalendarResource did not throw.
            return new RestResult(true);
        } catch (Exception ex) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw ex;
        }
    }

    @GetMapping("/tree")
    public List<CalendarResourceTreeNode> getCalendarResourceTree() {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        return calendarResourceService.getCalendarResourceTree();
    }

    @GetMapping("/user/tree")
    public List<CalendarResourceTreeNode> getCalendarResourceTreeForUser(@RequestParam(required = false) List<Long> allowedInactiveResources) {
        // No admin check here; the tree is built for the caller's user name, with null as the
        // second argument and the optional list of inactive resource ids passed through.
        String username = UserContext.current().getUser().getUserName();
        return calendarResourceService.getCalendarResourceTreeForUser(username, null, allowedInactiveResources);
    }

    @PostMapping("/occupied")
    public List<CalendarResourceOccupiedStatusDto> checkResourcesOccupiedStatus(
            @RequestParam List<Long> resourcesIds,
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime fromDateTime,
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime toDateTime,
            @RequestParam boolean allDay,
            @RequestBody(required = false) CalendarResourceCheckEventExclusionDto eventExclusionDto)
            throws InvalidRecurrenceRuleException {
        // With no request body this is null, and null is what the availability service then
        // receives.
        var eventExclusion = toCalendarResourceCheckEventExclusion(eventExclusionDto);
        // Unlike CalendarController, the all-day flag comes from the request here.
        Period period = new Period(allDay, fromDateTime, toDateTime);
        // One availability query runs per id, and the output keeps the input order, so a repeated
        // id yields a repeated entry. For ids [3, 7], the result is two entries, resource 3 then
        // resource 7, each with its own occupied flag.
        return resourcesIds.stream()
                .map(resourceId -> CalendarResourceOccupiedStatusDto.builder()
                        .resourceId(resourceId)
                        .occupied(calendarResourceAvailabilityService.isResourceOccupiedDuringInterval(resourceId, period, eventExclusion))
                        .build()
                ).toList();
    }

    /**
     * Turns the optional request body into the domain exclusion: the embedded event DTO goes
     * through the mapper, which may throw InvalidRecurrenceRuleException. The body's own start and
     * end override the event's times.
     */
    private CalendarResourceCheckEventExclusion toCalendarResourceCheckEventExclusion(
            CalendarResourceCheckEventExclusionDto eventExclusionDto) throws InvalidRecurrenceRuleException {
        if (eventExclusionDto == null) {
            return null;
        }
        var event = calendarMapper.toEvent(eventExclusionDto.getEventDto());
        var eventExclusion = new CalendarResourceCheckEventExclusion(event);
        // The one all-day flag is used both for the exclusion itself and when converting each
        // bound, so start and end are interpreted the same way.
        boolean allDay = eventExclusionDto.isAllDay();
        eventExclusion.setAllDay(allDay);
        eventExclusion.setStartDateTimeUTC(
                calendarDateConverter.toLocalDateTime(eventExclusionDto.getStartDateTimeUTC(), allDay));
        eventExclusion.setEndDateTimeUTC(
                calendarDateConverter.toLocalDateTime(eventExclusionDto.getEndDateTimeUTC(), allDay));
        return eventExclusion;
    }

    /**
     * Only these four fields go into the audit, and the same set is used for create and update.
     */
    private Map<String, Object> paramsFromCalendarResource(CalendarResource calendarResource) {
        return new AuditParamsBuilder()
                .param("name", calendarResource.getName())
                .param("description", calendarResource.getDescription())
                .param("resourceGroupId", calendarResource.getResourceGroupId())
                .param("allowOverlappingEvents", calendarResource.getAllowOverlappingEvents())
                .build();
    }

    /**
     * Each field is recorded as an old/new pair taken from the stored resource before and after
     * the update.
     */
    private Map<String, Object> paramsFromCalendarResource(CalendarResource oldCalendarResource, CalendarResource newCalendarResource) {
        return new AuditParamsBuilder()
                .param("name", oldCalendarResource.getName(), newCalendarResource.getName())
                .param("description", oldCalendarResource.getDescription(), newCalendarResource.getDescription())
                .param("resourceGroupId", oldCalendarResource.getResourceGroupId(), newCalendarResource.getResourceGroupId())
                .param("allowOverlappingEvents", oldCalendarResource.getAllowOverlappingEvents(), newCalendarResource.getAllowOverlappingEvents())
                .build();
    }
}
