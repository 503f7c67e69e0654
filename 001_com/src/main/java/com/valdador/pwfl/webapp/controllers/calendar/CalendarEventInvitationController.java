/*
 * Handles the accept and decline links of a calendar event invitation named by the id in the path.
 * Each handler resolves the full User from the current context's user name and passes a
 * participant built from the id to the calendar service. On success it redirects to the calendar.
 * Any exception is logged, and its message is put on the request for the user-views error page.
 */
package com.valdador.pwfl.webapp.controllers.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.calendar.user.UserCalendarEventParticipant;
import com.valdador.pwfl.calendar.user.api.UserCalendarService;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@Slf4j
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class CalendarEventInvitationController {
	private final UserService userService;
	private final UserCalendarService userCalendarService;

	@RequestMapping("/calendar/invitation/{id}/accept.do")
	public String acceptInvitation(@PathVariable Long id, HttpServletRequest request) {
		try {
			// The user lookup sits inside the try, so a failure to resolve the user also ends on
			// the error page.
			User user = userService.getUser(UserContext.current().getUser().getUserName());
			userCalendarService.acceptUserCalendarEventInvitation(new UserCalendarEventParticipant(id), user);
			return "redirect:/Calendar.do";
		} catch (Exception e) {
			log.info("", e);
			// If the exception has no message, a null value here removes the attribute under the
			// servlet API.
			request.setAttribute("message", e.getMessage());
			return "/userViews/userviewserror.jsp";
		}
	}

	@RequestMapping("/calendar/invitation/{id}/decline.do")
	public String declineInvitation(@PathVariable Long id, HttpServletRequest request) {
		try {
			User user = userService.getUser(UserContext.current().getUser().getUserName());
			userCalendarService.declineUserCalendarEventInvitation(new UserCalendarEventParticipant(id), user);
			return "redirect:/Calendar.do";
		} catch (Exception e) {
			log.info("", e);
			request.setAttribute("message", e.getMessage());
			return "/userViews/userviewserror.jsp";
		}
	}
}
