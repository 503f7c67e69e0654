/*
 * Deletes one recipient from a notification definition and reloads that definition's recipient
 * list for the recipients page. Only logged-in admins get past the checks. The delete has its own
 * try, so a failure there is logged and the list is still rebuilt and forwarded.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteNotificationRecipientAction extends Action {
    public static Logger log = Logger.getLogger(DeleteNotificationRecipientAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        log.info("****************************** DeleteNotificationRecipientAction *********************************");
        try {
            HttpSession session = request.getSession(false);
            // Without a session or a username the user is sent to the disconnect forward; a
            // logged-in non-admin goes to welcome.
            String username = session != null ? (String) session.getAttribute("username") : null;
            if (session == null || username == null) {
                return mapping.findForward("disconnect");
            }

            if (!Authorization.checkIsUserAdmin(username)) {
                return mapping.findForward("welcome");
            }

            String notificationDefId = request.getParameter("notificationDefId");
            String notificationRecipientId = request.getParameter("notificationRecipientId");

            try {
                DBManagement dbManagement = new DBManagement();
                dbManagement.deleteNotificationRecipientById(notificationRecipientId);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            // The list is read after the delete, so a successfully removed recipient is already
            // missing from it.
            request.setAttribute("alNotificationRecipientInfo", EditNotificationAction.getNotificationRecipientInfo(notificationDefId));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return mapping.findForward("showNewNotificationRecipient");
    }
}
