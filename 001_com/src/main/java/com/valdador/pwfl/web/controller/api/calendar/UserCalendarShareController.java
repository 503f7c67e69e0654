/*
 * Serves REST endpoints that list, add and remove the shares of one user calendar, whose id comes
 * from the URL path. Listing maps every share of the calendar to a DTO and then pages that list in
 * memory. Adding and deleting load the current user through UserService, call the share service
 * with that user, and store an audit entry under the request attribute "audit" whether the call
 * succeeds or throws. The calendar name for the audit comes from UserCalendarService, whose result
 * is cast to UserCalendar.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.user.UserCalendarShare;
import com.valdador.pwfl.calendar.user.api.UserCalendarService;
import com.valdador.pwfl.calendar.user.api.UserCalendarShareService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.dto.calendar.UserCalendarShareDto;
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
@RequestMapping("calendar/user/{calendarId}/share")
@Api(hidden = true)
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class UserCalendarShareController {

    private final UserCalendarShareService userCalendarShareService;
    private final CalendarMapper calendarMapper;
    private final UserService userService;
    private final UserCalendarService userCalendarService;

    @GetMapping
    public CountedResult<UserCalendarShareDto> getUserCalendarShares(@PathVariable long calendarId,
            @RequestParam(required = false) Integer start, @RequestParam(required = false) Integer limit) {
        // All shares are fetched and converted first, so the page is cut from the complete mapped
        // list.
        List<UserCalendarShareDto> userCalendarShares =
                userCalendarShareService.getUserCalendarSharesForCalendar(calendarId).stream()
                        .map(calendarMapper::toUserCalendarShareDto).toList();
        // Start and limit are optional and reach the paginator unchanged, possibly null.
        return Paginator.forAll(userCalendarShares).viewPageByOffset(start, limit);
    }

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public long addUserCalendarShare(@PathVariable long calendarId,
            @RequestBody UserCalendarShareDto userCalendarShareDto, HttpServletRequest request) {
        // Left empty until the params are built, so an error in loading the user or mapping the
        // DTO yields a failure audit without details.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_USER_CALENDAR_SHARE);
        try {
            // The user from the request context is replaced by the one UserService returns for the
            // same user name, and only that one is passed on.
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            UserCalendarShare userCalendarShare = calendarMapper.toUserCalendarShare(userCalendarShareDto);
            // Setting the path id has to come before the audit params, which read the calendar id
            // from the share; it also overrides any id the mapper produced.
            userCalendarShare.setCalendarId(calendarId);
            auditParamsBuilder.params(paramsFromUserCalendarShare(userCalendarShare, user));
            // Runs only after the audit params were built, so a failed calendar lookup in those
            // params stops the share from being added.
            long shareId = userCalendarShareService.addUserCalendarShare(userCalendarShare, user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return shareId;
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            // The exception is rethrown unchanged after the failure audit is recorded; this
            // compiles without a throws clause because the try block throws only unchecked
            // exceptions.
            throw e;
        }
    }

    @DeleteMapping("{shareId}")
    public RestResult deleteUserCalendarShare(@PathVariable long calendarId, @PathVariable long shareId,
            HttpServletRequest request) {
        // Both ids are present from the start, so every delete audit, failed or not, carries them.
        AuditParamsBuilder auditParamsBuilder =
                new AuditParamsBuilder().param("id", shareId).param("calendarId", calendarId);
        AuditBuilder auditBuilder =
                AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_USER_CALENDAR_SHARE);
        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            // The calendar is looked up before deleting, so a lookup that throws leaves the share
            // untouched and the failure audit without a calendar name.
            UserCalendar userCalendar = (UserCalendar) userCalendarService.getCalendar(calendarId, user);
            auditParamsBuilder.param("calendarName", userCalendar.getName());
            userCalendarShareService.deleteUserCalendarShare(shareId, user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return new RestResult(true);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw e;
        }
    }

    /**
     * Builds the audit fields for a new share, fetching its calendar with the acting user to get
     * the name and recording the share's user name, group name and the name() of its permission
     * level.
     */
    private Map<String, Object> paramsFromUserCalendarShare(UserCalendarShare userCalendarShare, User user) {
        UserCalendar userCalendar =
                (UserCalendar) userCalendarService.getCalendar(userCalendarShare.getCalendarId(), user);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("calendarId", userCalendarShare.getCalendarId())
                .param("calendarName", userCalendar.getName())
                .param("userName", userCalendarShare.getUserName())
                .param("groupName", userCalendarShare.getGroupName())
                .param("permissionLevel", userCalendarShare.getPermissionLevel().name());
        return auditParamsBuilder.build();
    }

}
