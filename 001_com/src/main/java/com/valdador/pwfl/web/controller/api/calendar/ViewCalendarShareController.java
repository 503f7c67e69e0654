/*
 * Lists, adds and deletes the shares of one view calendar, whose id comes from the URL path. Each
 * handler resolves the current user, and each one calls ViewCalendarService.getCalendar for that
 * calendar and user before touching the shares. The add and delete handlers store a success or
 * failure audit record on the request under "audit", in the same try/catch pattern as the calendar
 * controller, and rethrow any exception. Listing maps every share to a DTO and then returns one
 * page of them, chosen by offset.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendar.view.ViewCalendarShare;
import com.valdador.pwfl.calendar.view.api.ViewCalendarService;
import com.valdador.pwfl.calendar.view.api.ViewCalendarShareService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.dto.calendar.ViewCalendarShareDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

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
@RequestMapping("calendar/view/{calendarId}/share")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Api(hidden = true)
public class ViewCalendarShareController {

    private final ViewCalendarShareService viewCalendarShareService;
    private final CalendarMapper calendarMapper;
    private final UserService userService;
    private final ViewCalendarService viewCalendarService;

    @GetMapping
    public CountedResult<ViewCalendarShareDto> getViewCalendarShares(@PathVariable long calendarId,
                                                                     @RequestParam(required = false) Integer start,
                                                                     @RequestParam(required = false) Integer limit) {

        User user = userService.getUser(UserContext.current().getUser().getUserName());
        // The returned calendar is not used; the call runs before any share is read, so an
        // exception it throws for this id and user ends the request.
        viewCalendarService.getCalendar(calendarId, user);
        List<ViewCalendarShareDto> viewCalendarShares = viewCalendarShareService.getViewCalendarSharesForCalendar(calendarId).stream()
                .map(calendarMapper::toViewCalendarShareDto)
                .toList();

        // All shares are loaded and mapped first; paging is then done in memory by offset, with
        // start and limit both optional.
        return Paginator.forAll(viewCalendarShares).viewPageByOffset(start, limit);
    }

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public long addViewCalendarShare(@PathVariable long calendarId, @RequestBody ViewCalendarShareDto viewCalendarShareDto, HttpServletRequest request) {
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_VIEW_CALENDAR_SHARE);
        try {

            User user = userService.getUser(UserContext.current().getUser().getUserName());
            ViewCalendarShare viewCalendarShare = calendarMapper.toViewCalendarShare(viewCalendarShareDto);
            // The calendar id from the path is set after mapping, replacing any value that came
            // from the body.
            viewCalendarShare.setCalendarId(calendarId);
            // Building these parameters looks up the calendar, so a failed lookup stops the
            // request before the share is added and leaves the failure audit with no parameters.
            auditParamsBuilder.params(paramsFromViewCalendarShare(viewCalendarShare, user));

            long shareId = viewCalendarShareService.addViewCalendarShare(viewCalendarShare, user);

            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return shareId;
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    @DeleteMapping("{shareId}")
    public RestResult deleteViewCalendarShare(@PathVariable long calendarId, @PathVariable long shareId, HttpServletRequest request) {
        // Both ids go in before the try, so a failure audit always names the share and its
        // calendar.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("id", shareId).param("calendarId", calendarId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_VIEW_CALENDAR_SHARE);
        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            var viewCalendar = viewCalendarService.getCalendar(calendarId, user);
            auditParamsBuilder.param("calendarName", viewCalendar.getName());
            // Only the share id and user are passed on; the calendar id from the path is used for
            // the lookup and the audit, not for the deletion itself.
            viewCalendarShareService.deleteViewCalendarShare(shareId, user);

            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return new RestResult(true);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    /**
     * Records the target calendar with its name plus the user name and group name on the share;
     * either of these two may be null, and unlike the calendar controller, nulls are not replaced
     * with "".
     */
    private Map<String, Object> paramsFromViewCalendarShare(ViewCalendarShare viewCalendarShare, User user) {
        var viewCalendar = viewCalendarService.getCalendar(viewCalendarShare.getCalendarId(), user);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("calendarId", viewCalendarShare.getCalendarId())
                .param("calendarName", viewCalendar.getName())
                .param("userName", viewCalendarShare.getUserName())
                .param("groupName", viewCalendarShare.getGroupName());
        return auditParamsBuilder.build();
    }
}
