/*
 * REST endpoints under calendar/external/{calendarId}/share list, add and remove the shares of one
 * external calendar, delegating to ExternalCalendarShareService and converting through
 * CalendarMapper. Adding and deleting pass the current user, looked up by name, to the service.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.calendar.external.ExternalCalendarShare;
import com.valdador.pwfl.calendar.external.api.ExternalCalendarShareService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.dto.calendar.ExternalCalendarShareDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;

import io.swagger.annotations.Api;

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
@RequestMapping("calendar/external/{calendarId}/share")
@Api(hidden = true)
@RequiredArgsConstructor(
	onConstructor_ = @Autowired
)
public class ExternalCalendarShareController {

	private final ExternalCalendarShareService externalCalendarShareService;
	private final CalendarMapper calendarMapper;
	private final UserService userService;

	/**
	 * Loads every share of the calendar, maps each to a DTO, then pages the full list in memory by
	 * offset. For example, start 20 with limit 10 views the third page of ten. Either value may be
	 * absent and is passed on as null.
	 */
	@GetMapping
	public CountedResult<ExternalCalendarShareDto> getExternalCalendarShares(@PathVariable long calendarId,
		@RequestParam(required = false) Integer start, @RequestParam(required = false) Integer limit) {
		var externalCalendarShare = externalCalendarShareService.getExternalCalendarSharesForCalendar(calendarId)
			.stream()
			.map(calendarMapper::toExternalCalendarShareDto)
			.toList();
		return Paginator.forAll(externalCalendarShare).viewPageByOffset(start, limit);
	}

	@PostMapping
	@ResponseStatus(HttpStatus.CREATED)
	public long addExternalCalendarShare(@PathVariable long calendarId,
		@RequestBody ExternalCalendarShareDto externalCalendarShareDto) {
		User user = userService.getUser(UserContext.current().getUser().getUserName());
		ExternalCalendarShare externalCalendarShare = calendarMapper.toExternalCalendarShare(externalCalendarShareDto);
		// The calendar id from the path is set after mapping, so it replaces any calendar id the
		// body carries.
		externalCalendarShare.setCalendarId(calendarId);
		// Responds 201 with the id the service returns for the new share.
		return externalCalendarShareService.addExternalCalendarShare(externalCalendarShare, user);
	}

	@DeleteMapping("{shareId}")
	public RestResult deleteExternalCalendarShare(@PathVariable long calendarId, @PathVariable long shareId) {
		User user = userService.getUser(UserContext.current().getUser().getUserName());
		externalCalendarShareService.deleteExternalCalendarShare(shareId, user);
		return new RestResult(true);

	}

}
