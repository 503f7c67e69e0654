/*
 * Deletes a notification definition, then rebuilds the data for the e-mail notification page of
 * the process that definition belonged to. After the session and admin checks, it reads the
 * definition's process/activity rows to learn the process id and deletes the definition. It then
 * loads the workflow process, its activities with localized names, its variables and the remaining
 * notification info, and puts them in request attributes. Any exception is logged and the same
 * page is forwarded to, missing every attribute after the failing step.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.Authorization;
import com.talrarex.util.NotificationInfo;
import com.talrarex.util.ProcessVariableHelper;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.database.NotificationProcActTable;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class DeleteNotificationAction extends Action {
    public static Logger log = Logger.getLogger(DeleteNotificationAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            I18Nxpdl xpdl = new I18Nxpdl(request);
            HttpSession session = request.getSession(false);
            // The session is fetched without creating one, so a missing session and a session with
            // no username both count as logged out.
            String username = session != null ? (String) session.getAttribute("username") : null;
            if (session == null || username == null) {
                return mapping.findForward("disconnect");
            }

            if (!Authorization.checkIsUserAdmin(username)) {
                return mapping.findForward("welcome");
            }

            String notificationDefId = request.getParameter("notificationDefId");

            DBManagement dbManagement = new DBManagement();
            ArrayList<NotificationProcActTable> alNotificationProcActTable = dbManagement
                    .getNotificationProcActByNotificationDefId(notificationDefId);
            // The process id is read before the delete because the rows it comes from belong to
            // the definition being removed. An empty list makes get(0) throw, which the outer
            // catch logs.
            String procTypeId = alNotificationProcActTable.get(0).getProcessDefId();

            dbManagement.deleteNotificationDef(notificationDefId);

            WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procTypeId);
            String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procTypeId);
            String key;
            Activities activities = wp.getActivities();
            ArrayList<String[]> alActi = new ArrayList<String[]>();
            for (int i = 0; i < activities.size(); i++) {
                Activity activityTMP = activities.get(i);
                // Each activity label comes from the i18n bundle under a key built from the
                // package, process and activity ids. Each entry in alActi is a two-element array
                // holding the activity id and that label.
                key = XpdlKey.forPackage(packageId).forProcess(procTypeId).forActivity(activityTMP.getId()).getKey();
                alActi.add(new String[] { activityTMP.getId(), xpdl.getString(key) });
            }
            ProcessVariableHelper processVariableHelper = new ProcessVariableHelper();
            ArrayList<ActivityVariable> alVars = processVariableHelper.getVariablesForProcess(procTypeId);

            ArrayList<NotificationInfo> alNotificationInfo = ProcessEmailNotificatonAction.getNotificationInfo(packageId, procTypeId, wp);

            request.setAttribute("alNotificationInfo", alNotificationInfo);
            request.setAttribute("procTypeId", procTypeId);
            request.setAttribute("activities", alActi);
            request.setAttribute("variables", alVars);
            // auditSuccess is set only when every step above completed; after an exception the
            // forward still happens without it.
            request.setAttribute("auditSuccess", true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return mapping.findForward("showProcessEmailNotification");
    }
}
