/*
 * Prepares the change-password page, flagging whether it was reached through password recovery,
 * then forwards to that page.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangePasswordAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        Boolean recoveryPasswordUpdate = Boolean.valueOf(request.getParameter("recovery"));
        // Boolean.valueOf yields true only for "true" in any case and false for null or anything
        // else, so "recovery=TRUE" sets true and a missing parameter sets false.
        request.setAttribute("recoveryUpdate", recoveryPasswordUpdate != null && recoveryPasswordUpdate);

        return mapping.findForward("changePassword");
    }

}
