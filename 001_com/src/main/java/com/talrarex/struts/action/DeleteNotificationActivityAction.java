/*
 * Removes one activity link from a notification definition and redisplays the definition's
 * activity list. Admin access is checked first. The database work runs in its own try, so a failed
 * delete is logged and the activity list is still placed on the request before forwarding to the
 * same page.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;
import com.talrarex.database.NotificationProcActTable;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteNotificationActivityAction extends Action {
    private static final Logger LOG = Logger.getLogger(DeleteNotificationActivityAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        LOG.trace("****************************** DeleteNotificationActivity *********************************");
        try {
            HttpSession session = request.getSession(false);
            String username = session != null ? (String) session.getAttribute("username") : null;
            if (session == null || username == null) {
                return mapping.findForward("disconnect");
            }
            if (!Authorization.checkIsUserAdmin(username)) {
                return mapping.findForward("welcome");
            }

            String notificationDefId = request.getParameter("notificationDefId");
            String notificationProcActDefId = request.getParameter("notificationProcActDefId");

            try {
                DBManagement dbManagement = new DBManagement();
                List<NotificationProcActTable> result = dbManagement.getNotificationProcActByNotificationDefId(notificationDefId);
                // When the definition has exactly one row, a replacement row is added first, with
                // the same process id and an empty string, so a row holding the process id remains
                // after the delete. With two rows, for example, only the chosen one is removed. A
                // null result skips both the add and the delete.
                if (result != null) {
                    if (result.size() == 1) {
                        dbManagement.addNotificationProcAct(new NotificationProcActTable(notificationDefId, result.get(0).getProcessDefId(), ""));
                    }
                    dbManagement.deleteNotificationProcActById(notificationProcActDefId);
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            // This runs even if the inner database block failed, so the page shows the list as
            // currently stored.
            request.setAttribute("alNotificationActivityInfo", EditNotificationAction.getNotificationActivityInfo(notificationDefId, session));
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }

        return mapping.findForward("showNewNotificationActivity");
    }
}
