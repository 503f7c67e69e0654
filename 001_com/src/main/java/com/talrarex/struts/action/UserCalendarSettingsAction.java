/*
 * Struts action that ignores the submitted form and request data and always routes to the view
 * configured for calendar settings.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserCalendarSettingsAction extends Action {
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {
        // The forward name must match one declared for this action's mapping in the Struts
        // configuration.
        return mapping.findForward("showUserCalendarSettings");
    }
}
