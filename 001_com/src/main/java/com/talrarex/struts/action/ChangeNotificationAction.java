/*
 * Handles a form post that updates a stored email notification definition for a workflow process,
 * then rebuilds the data the notification page needs. It first requires a session holding a
 * username, then checks that id, name, subject, condition and path are all non-blank and only then
 * writes the change through DBManagement. Whether or not the write happens, it loads the process
 * definition, gathers its activities, variables and notification list into request attributes, and
 * forwards to the notification view. Any exception turns the message into an error but still
 * forwards to that same view.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.struts.form.NotificationForm;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.NotificationInfo;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.i18n.MessageHelper;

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

public class ChangeNotificationAction extends Action {

      public static Logger log = Logger.getLogger(ChangeNotificationAction.class);

      public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
            log.debug("****************************** ChangeNotificationAction *********************************");
            WorkflowProcess wp = null;
            Activities activities = null;
            Activity activity;
            ArrayList<String[]> alActi = null;
            ArrayList<ActivityVariable> alVars = null;
            ArrayList<NotificationInfo> alNotificationInfo = null;
            NotificationDefTable notificationDefTable = null;
            // Starts as the success message; it is replaced when validation fails or when any step
            // inside the try throws.
            String message = MessageHelper.getMessage("Powiadomienie_zostalo_zmienione");
            String messageType = "success";
            try {
                  // getSession(false) never creates a session, so a missing session or a missing
                  // username goes to "disconnect" before the form is read.
                  HttpSession session = request.getSession(false);
                  if (session == null || session.getAttribute("username") == null) {
                        return (mapping.findForward("disconnect"));
                  }

                  NotificationForm notificationForm = (NotificationForm) form;
                  DBManagement dbManagement = new DBManagement();
                  String procTypeId = notificationForm.getProcDefId();
                  String notificationId = notificationForm.getId();
                  String notificationName = notificationForm.getName();
                  String notificationSubject = notificationForm.getSubject();
                  String notificationCondition = notificationForm.getCondition();
                  String notificationVariable = notificationForm.getVariable();
                  String notificationValue = notificationForm.getValue();
                  String notificationPath = notificationForm.getPath();
                  // Variable and value are not checked, so they may be null or blank when passed
                  // to the table constructor.
                  boolean bChangeNotificationDef = true;

                  // A trimmed value compares equal to "" only when it is empty, so a
                  // whitespace-only field such as "   " counts as blank.
                  if (notificationId == null || notificationId.trim().compareToIgnoreCase("") == 0)
                        bChangeNotificationDef = false;
                  if (notificationName == null || notificationName.trim().compareToIgnoreCase("") == 0)
                        bChangeNotificationDef = false;
                  if (notificationSubject == null || notificationSubject.trim().compareToIgnoreCase("") == 0)
                        bChangeNotificationDef = false;
                  if (notificationCondition == null || notificationCondition.trim().compareToIgnoreCase("") == 0)
                        bChangeNotificationDef = false;
                  if (notificationPath == null || notificationPath.trim().compareToIgnoreCase("") == 0)
                        bChangeNotificationDef = false;

                  if (bChangeNotificationDef == true) {
                        notificationDefTable = new NotificationDefTable(notificationName, notificationSubject, notificationPath,
                                    notificationCondition, notificationVariable, notificationValue);
                        notificationDefTable.setRecipientPerformer(notificationForm.getRecipientPerformer());
                        // parseLong throws for a non-numeric id such as "12a"; the catch then
                        // reports an unknown error and changeNotificationDef is never called.
                        notificationDefTable.setId(java.lang.Long.parseLong(notificationId));
                        dbManagement.changeNotificationDef(notificationDefTable);
                  } else {
                        message = MessageHelper.getMessage("Jedno_z_wymaganych_pol_jest_puste");
                        messageType = "error";
                  }
                  // Runs on both the valid and the invalid path, so the page can be redrawn with
                  // its lists either way; a failure here is caught and reported as an unknown
                  // error.
                  wp = SharkFunctions.getWorkflowProcessByDefId(procTypeId);
                  activities = wp.getActivities();

                  // Each entry is a two-element array of activity id then name, kept in the order
                  // the process definition returns them.
                  alActi = new ArrayList<String[]>();
                  for (int i = 0; i < activities.size(); i++) {
                        activity = activities.get(i);
                        alActi.add(new String[] { activity.getId(), activity.getName() });
                  }

                  ShowVariablesAction showVariablesAction = new ShowVariablesAction();
                  alVars = showVariablesAction.GetVarablesForProcess(procTypeId);
                  alNotificationInfo = ProcessEmailNotificatonAction.getNotificationInfo(procTypeId, wp);
                  request.setAttribute("alNotificationInfo", alNotificationInfo);
                  request.setAttribute("procTypeId", procTypeId);
                  request.setAttribute("activities", alActi);
                  request.setAttribute("variables", alVars);
                  // Set only when every step above finished without an exception; true means the
                  // required fields passed the check and the update call returned.
                  request.setAttribute("auditSuccess", bChangeNotificationDef);
            } catch (Exception e) {
                  log.error(e.getMessage(), e);
                  message = MessageHelper.getMessage("Nieznany_blad");
                  messageType = "error";
            }

            // Placed after the try so the view always receives a message and its type, even after
            // an exception.
            request.setAttribute("message", message);
            request.setAttribute("messageType", messageType);
            return (mapping.findForward("processEmailNotification"));

      }
}
