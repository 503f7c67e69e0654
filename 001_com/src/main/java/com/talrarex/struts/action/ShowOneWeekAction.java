/*
 * Struts action that displays one week: it does no work of its own and just sends the request on
 * to the view mapped as showOneWeek.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Klasa pokazujaca jeden tydzien
 */

public class ShowOneWeekAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) {
        // The forward name must match a forward defined for this action's mapping; otherwise
        // findForward returns no view.
        return mapping.findForward("showOneWeek");
    }
}
