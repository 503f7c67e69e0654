/*
 * Shows the list of authentication domains to users whose system admin right check returns 0;
 * everyone else is sent to welcome. The internal request parameter picks between two views of the
 * same list.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DomainsAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // getSession() without an argument creates a session if there is none, so a new visitor
        // reaches the right check with a null username.
        String userName = (String) request.getSession().getAttribute("username");
        int rights = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), userName, false, false);
        if (rights == 0) {
            DBManagement dbm = new DBManagement();
            ArrayList alDomains = dbm.GetAllDomains();
            request.setAttribute("alDomains", alDomains);

            // Boolean.valueOf gives true only for the text "true", ignoring case; a missing or
            // other value gives false and the showDomains view.
            boolean internal = Boolean.valueOf(request.getParameter("internal"));
            if (internal) {
                return mapping.findForward("showNewDomains");
            }
            return mapping.findForward("showDomains");
        }
        return mapping.findForward("welcome");
    }
}
