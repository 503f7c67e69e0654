/*
 * Routes a request to the calendar view only when the session holds a username whose calendar
 * right, checked through the workflow tree, equals 1; every other outcome, including any
 * exception, forwards to "welcome".
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewCalendarAction extends Action {

    private static final Logger log = LoggerFactory.getLogger(NewCalendarAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        try {
            // Passing false avoids creating a session for anonymous requests, so a missing session
            // means nobody has logged in.
            HttpSession session = request.getSession(false);
            if (session == null || session.getAttribute("username") == null) {
                return (mapping.findForward("welcome"));
            }
            String userName = (String) session.getAttribute("username");
            int rights = Authorization.checkRight(
                    RightTreeBuilder.builder()
                            .system()
                            .workflow()
                            .calendar()
                            .build(),
                    userName, false, false);

            // Only the exact value 1 grants access; any other return, such as 0, falls through to
            // the final welcome forward.
            if (rights == 1) {
                return (mapping.findForward("showCalendar"));
            }
        } catch (Exception e) {
            // The exception is logged but swallowed, so errors end at the welcome forward instead
            // of propagating.
            log.error(e.getMessage(), e);
        }

        return (mapping.findForward("welcome"));

    }
}
