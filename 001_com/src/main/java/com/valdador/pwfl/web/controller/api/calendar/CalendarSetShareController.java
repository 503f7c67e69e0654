/*
 * Serves the REST endpoints under calendar/set/{calendarSetId}/share, which list, add and remove
 * the users or groups a calendar set is shared with. The list handler maps the shares returned by
 * CalendarSetShareService to DTOs and pages them in memory with Paginator. The add and delete
 * handlers store an audit record in the "audit" request attribute, as a success or a failure, and
 * rethrow any exception. Their audit params include the set's name, which they read through
 * CalendarSetService for the current user.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.calendar.calendarSet.CalendarSetService;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSet;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSetId;
import com.valdador.pwfl.calendar.calendarSet.domain.share.CalendarSetShare;
import com.valdador.pwfl.calendar.calendarSet.domain.share.CalendarSetShareId;
import com.valdador.pwfl.calendar.calendarSet.domain.share.Group;
import com.valdador.pwfl.calendar.calendarSet.domain.share.ShareTarget;
import com.valdador.pwfl.calendar.calendarSet.share.CalendarSetShareService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.dto.calendar.calendarSet.CalendarSetShareDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarSetMapper;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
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
@RequestMapping("calendar/set/{calendarSetId}/share")
@RequiredArgsConstructor
@Api(hidden = true)
@Slf4j
public class CalendarSetShareController {

    private final CalendarSetShareService calendarSetShareService;
    private final CalendarSetMapper calendarSetMapper;
    private final UserService userService;
    private final CalendarSetService calendarSetService;

    /**
     * The optional start and limit are passed to Paginator as given, including null.
     */
    @GetMapping
    public CountedResult<CalendarSetShareDto> getCalendarSetShares(@PathVariable long calendarSetId,
                                                                   @RequestParam(required = false) Integer start,
                                                                   @RequestParam(required = false) Integer limit) {
        User user = userService.getUser(UserContext.current().getUser().getUserName());

        // Every share of the set is fetched and mapped before paging, so each request loads the
        // full list no matter which page is asked for.
        List<CalendarSetShareDto> shares = calendarSetShareService.getSharesForCalendarSet(new CalendarSetId(calendarSetId), user)
                .stream()
                .map(calendarSetMapper::toDto)
                .toList();
        return Paginator.forAll(shares).viewPageByOffset(start, limit);
    }

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public CalendarSetShareDto createCalendarSetShare(@PathVariable long calendarSetId,
                                                      @RequestBody CalendarSetShareDto calendarSetShareDto, HttpServletRequest request) {

        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
        final AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_CALENDAR_SET_SHARE);

        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            // A non-blank group name makes the target a group. Otherwise the target is a user
            // built from userName, even if userName is null or blank. For example, groupName "  "
            // with userName "u1" gives a User target.
            ShareTarget shareTarget = StringUtils.isNotBlank(calendarSetShareDto.groupName()) ?
                    new Group(calendarSetShareDto.groupName()) :
                    new com.valdador.pwfl.calendar.calendarSet.domain.share.User(calendarSetShareDto.userName());
            CalendarSetShare share = new CalendarSetShare(new CalendarSetId(calendarSetId), shareTarget);
            // The audit params are built before the share is created. Building them loads the set
            // for the current user, so if that lookup throws, the failure record has no params at
            // all.
            auditParamsBuilder.params(paramsFromCalendarSetShare(share, user));
            CalendarSetShare addedShare = calendarSetShareService.createCalendarSetShare(share, user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return calendarSetMapper.toDto(addedShare);

        } catch (Exception exception) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw exception;
        }
    }

    @DeleteMapping("{shareId}")
    public RestResult deleteCalendarSetShare(@PathVariable long shareId, @PathVariable long calendarSetId, HttpServletRequest request) {
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("CALENDAR_SHARE_ID", shareId)
                .param("CALENDAR_SET_ID", calendarSetId);
        final AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_CALENDAR_SET_SHARE);

        try {
            User user = userService.getUser(UserContext.current().getUser().getUserName());
            CalendarSet calendarSet = calendarSetService.getCalendarSetForUser(new CalendarSetId(calendarSetId), user);
            auditParamsBuilder.param("CALENDAR_SET_NAME", calendarSet.name().name());
            calendarSetShareService.deleteCalendarSetShare(new CalendarSetShareId(shareId), user);
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildSuccess());
            return new RestResult(true);

        } catch (Exception exception) {
            request.setAttribute("audit", auditBuilder.params(auditParamsBuilder.build()).buildFailure());
            throw exception;
        }
    }

    /**
     * Always records the set's id and name. It then adds CALENDAR_SHARE_USERNAME for a User target
     * and CALENDAR_SHARE_GROUPNAME for a Group target. A target of any other type adds neither.
     */
    private Map<String, Object> paramsFromCalendarSetShare(CalendarSetShare calendarSetShare, User user) {
        CalendarSet calendarSet = calendarSetService.getCalendarSetForUser(calendarSetShare.calendarSetId(), user);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("CALENDAR_SET_ID", calendarSetShare.calendarSetId().id())
                .param("CALENDAR_SET_NAME", calendarSet.name().name());

        if (calendarSetShare.shareTarget() instanceof com.valdador.pwfl.calendar.calendarSet.domain.share.User shareUser)
        {
            auditParamsBuilder.param("CALENDAR_SHARE_USERNAME", shareUser.userId());
        }
        if (calendarSetShare.shareTarget() instanceof com.valdador.pwfl.calendar.calendarSet.domain.share.Group group)
        {
            auditParamsBuilder.param("CALENDAR_SHARE_GROUPNAME", group.groupId());
        }

        return auditParamsBuilder.build();
    }
}
