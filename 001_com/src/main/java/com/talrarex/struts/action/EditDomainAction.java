/*
 * Loads one authentication domain and copies its stored settings into the DomainForm, so the
 * change-domain page opens pre-filled. Access needs an existing session and a system admin right
 * result of 0; otherwise the request goes to disconnect or welcome. An unknown domainId leaves the
 * form untouched but still forwards to the edit page.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.form.DomainForm;
import com.talrarex.util.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditDomainAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return mapping.findForward("disconnect");
        }
        String userName = (String) session.getAttribute("username");
        // Only a result of 0 from the system admin right check allows editing; any other value
        // falls through to welcome.
        int rights = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), userName, false, false);
        if (rights == 0) {

            // The cast relies on the action mapping binding a DomainForm to this action; the
            // fields set below are what the page displays.
            DomainForm domainForm = (DomainForm) form;
            if (session == null || userName == null) {
                return mapping.findForward("disconnect");
            } else {
                String domainId = request.getParameter("domainId");

                DBManagement dbm = new DBManagement();

                // A null result, for example for an unknown or missing domainId, skips the
                // copying, and the page shows the form with whatever values it already held.
                DomainTable domainTable = dbm.getDomain(domainId);
                if (domainTable != null) {
                    domainForm.setDomainId(domainId);
                    domainForm.setDomainBaseSearch(domainTable.getDomainBaseSearch());
                    domainForm.setDomainName(domainTable.getDomainName());
                    domainForm.setDomainServer(domainTable.getDomainServerAdres());
                    // The port is turned into text with toString because the form setter takes a
                    // string.
                    domainForm.setDomainServerPort(domainTable.getDomainServerPort().toString());
                    domainForm.setDomainUser(domainTable.getDomainUser());
                    domainForm.setUsernameTemplate(domainTable.getUsernameTemplate());
                    domainForm.setDomainSpnego(domainTable.getDomainSpnego());
                    domainForm.setUsernameMapping(domainTable.getUsernameMapping());
                    domainForm.setFirstnameMapping(domainTable.getFirstnameMapping());
                    domainForm.setLastnameMapping(domainTable.getLastnameMapping());
                    domainForm.setEmailMapping(domainTable.getEmailMapping());
                    domainForm.setMemberMapping(domainTable.getMemberMapping());
                    domainForm.setMemberOfMapping(domainTable.getMemberOfMapping());
                    domainForm.setUserAttributeMapping(domainTable.getUserAttributeMapping());
                    domainForm.setGroupAttributeMapping(domainTable.getGroupAttributeMapping());
                    domainForm.setNumberMapping(domainTable.getNumberMapping());
                    domainForm.setLdapOverSsl(domainTable.getLdapOverSsl());
                    domainForm.setStartTLS(domainTable.getStartTLS());
                }
                return mapping.findForward("showChangeDomain");
            }
        }
        return mapping.findForward("welcome");
    }
}
