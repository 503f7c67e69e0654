/*
 * Saves edited connection settings for a directory domain and then shows the full domain list. It
 * only needs a "username" in the session; with none, it forwards to "disconnect". The stored
 * domain is loaded first, so an empty password field can keep the stored password. A filled-in
 * password is encrypted with DesEncrypter, and the record is rebuilt from the form and written
 * through DBManagement. If the two password fields differ, nothing is saved and an error message
 * is set.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.i18n.I18N;
import com.talrarex.security.DesEncrypter;
import com.talrarex.struts.form.DomainForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeDomainAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        //Adminowanie ChangeDomain
        DomainForm oForm = (DomainForm)form;
        HttpSession session = request.getSession(false);
        if (session != null && session.getAttribute("username") != null) {
            DBManagement dbm = new DBManagement();
            String domainId = oForm.getDomainId();
            DomainTable domainTable = dbm.getDomain(domainId);
            // Two empty fields compare equal, so they take this branch and keep the stored
            // password.
            if(oForm.getDomainUserPassword().equals(oForm.getDomainConfUserPassword()))
            {
                String sDomainPassword = oForm.getDomainUserPassword();
                // A blank entry reuses the stored value, which the code passes on as is, so only
                // the other settings change.
                if(sDomainPassword==null || sDomainPassword.trim().equals(""))
                    sDomainPassword = domainTable.getDomainUserPassword();
                else
                {
                    DesEncrypter d = new DesEncrypter();
                    sDomainPassword = d.encrypt(sDomainPassword);
                }

                // The port text must parse as a long; new Long would throw NumberFormatException
                // otherwise, and this method does not catch it.
                domainTable = new DomainTable( oForm.getDomainId(),
                        oForm.getDomainName(),
                        oForm.getDomainServer(),
                        new Long(oForm.getDomainServerPort()),
                        oForm.getDomainUser(),
                        sDomainPassword,
                        oForm.getDomainBaseSearch(),
                        oForm.getUsernameTemplate(),
                        oForm.getDomainSpnego());

                dbm.changeDomain(domainTable);
                request.setAttribute("auditSuccess", true);
            }
            else
            {
                I18N oMessage = new I18N(request);
                request.setAttribute("message",oMessage.getString("Podane_hasla_nie_sa_identyczne"));
                request.setAttribute("messageType","error");
            }
            // The list is reloaded after both a save and a password mismatch, so the view always
            // gets current rows.
            ArrayList alDomains = dbm.GetAllDomains();
            request.setAttribute("alDomains", alDomains);

            return (mapping.findForward("showNewDomains"));
        } else {
            return (mapping.findForward("disconnect"));
        }
    }
}
