/*
 * Lists the document templates of one process for admins. execute checks login and admin status
 * and reads procTypeId from the request. It loads that process's templates through
 * GetDocumentTemplates and forwards with both the process id and the list.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DocumentTemplatesAction extends Action {
    /**
     * Creates a fresh DBManagement and returns the list it gives for the process id.
     */
    public ArrayList GetDocumentTemplates(HttpServletRequest request, String sProcessId) {
        DBManagement dbm = new DBManagement();
        return dbm.GetAllDocumentTemplates(sProcessId);
    }

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession(false);
        String username = session != null ? (String) session.getAttribute("username") : null;
        if (session == null || username == null) {
            return mapping.findForward("disconnect");
        }

        if (!Authorization.checkIsUserAdmin(username)) {
            return mapping.findForward("welcome");
        }
        // procTypeId serves both as the lookup key and as a request attribute for the page.
        String procTypeId = request.getParameter("procTypeId");
        ArrayList alDocumentTemplates = GetDocumentTemplates(request, procTypeId);

        request.setAttribute("procTypeId", procTypeId);
        request.setAttribute("alDocumentTemplates", alDocumentTemplates);

        return mapping.findForward("showDocumentTemplates");
    }
}
