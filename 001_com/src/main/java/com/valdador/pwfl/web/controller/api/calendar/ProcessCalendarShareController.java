/*
 * Serves REST endpoints that list, add and remove the shares of one process calendar, whose id
 * comes from the URL path. Listing loads every share of the calendar, maps each to a DTO and pages
 * the mapped list in memory. Adding and deleting resolve the current user through UserContext and
 * UserService and pass that user to the share service. Each stores an audit entry under the
 * request attribute "audit" on both success and failure, then rethrows any exception.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.process.ProcessCalendarShare;
import com.valdador.pwfl.calendar.process.api.ProcessCalendarService;
import com.valdador.pwfl.calendar.process.api.ProcessCalendarShareService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.dto.calendar.ProcessCalendarShareDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("calendar/process/{calendarId}/share")
@Api(hidden = true)
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ProcessCalendarShareController {

    private final ProcessCalendarShareService processCalendarShareService;
    private final CalendarMapper calendarMapper;
    private final UserService userService;
    private final ProcessCalendarService processCalendarService;

    @GetMapping
    public CountedResult<ProcessCalendarShareDto> getProcessCalendarShares(@PathVariable long calendarId,
            @RequestParam(required = false) Integer start, @RequestParam(required = false) Integer limit) {
        // The whole share list is mapped before paging, so the cost grows with the number of
        // shares on the calendar rather than with the page size.
        List<ProcessCalendarShareDto> processCalendarShares =
                processCalendarShareService.getProcessCalendarSharesForCalendar(calendarId).stream()
                        .map(calendarMapper::toProcessCalendarShareDto).toList();
        // The optional start and limit are passed on as they are, possibly null.
        return Paginator.forAll(processCalendarShares).viewPageByOffset(start, limit);
    }

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public long addProcessCalendarShare(@PathVariable long calendarId,
            @RequestBody ProcessCalendarShareDto processCalendarShareDto, HttpServletRequest request) {
        // The params builder starts empty, so a failure before the params are filled in below
        // records a failure audit with no calendar or share details.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_PROCESS_CALENDAR_SHARE);
        try {
            // The full user is reloaded by the user name of the request context, and that user is
            // what the calendar and share services are called with.
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            ProcessCalendarShare processCalendarShare =
                    calendarMapper.toProcessCalendarShare(processCalendarShareDto);
            // The path id replaces whatever calendar id the mapper set, and it must be set before
            // the audit params are built because they read it from the share.
            processCalendarShare.setCalendarId(calendarId);
            // Building the params looks the calendar up, so a lookup that throws here ends the
            // request before any share is stored.
            auditParamsBuilder.params(paramsFromProcessCalendarShare(processCalendarShare, user));
            long shareId = processCalendarShareService.addProcessCalendarShare(processCalendarShare, user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return shareId;
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            // A caught Exception can be rethrown without a throws clause because the try block
            // throws only unchecked exceptions, so callers see the original error.
            throw e;
        }
    }

    @DeleteMapping("{shareId}")
    public RestResult deleteProcessCalendarShare(@PathVariable long calendarId, @PathVariable long shareId,
            HttpServletRequest request) {
        // The share and calendar ids are added before the try, so even a failed delete is audited
        // with them.
        AuditParamsBuilder auditParamsBuilder =
                new AuditParamsBuilder().param("id", shareId).param("calendarId", calendarId);
        AuditBuilder auditBuilder =
                AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_PROCESS_CALENDAR_SHARE);
        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            ProcessCalendar processCalendar = processCalendarService.getCalendar(calendarId, user);
            // The name is added only after the calendar lookup succeeds, and the lookup comes
            // before the delete, so a failed lookup leaves the share in place and omits the name
            // from the failure audit.
            auditParamsBuilder.param("calendarName", processCalendar.getName());
            processCalendarShareService.deleteProcessCalendarShare(shareId, user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return new RestResult(true);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    /**
     * Collects the audit fields for a new share by fetching its calendar for the name and copying
     * the user and group names as the mapper left them on the share.
     */
    private Map<String, Object> paramsFromProcessCalendarShare(ProcessCalendarShare processCalendarShare,
            User user) {
        ProcessCalendar processCalendar =
                processCalendarService.getCalendar(processCalendarShare.getCalendarId(), user);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("calendarId", processCalendarShare.getCalendarId())
                .param("calendarName", processCalendar.getName())
                .param("userName", processCalendarShare.getUserName())
                .param("groupName", processCalendarShare.getGroupName());
        return auditParamsBuilder.build();
    }

}
