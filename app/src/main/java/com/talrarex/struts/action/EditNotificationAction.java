/*
 * Prepares the administrator's screen for editing one notification definition. It checks that a
 * logged-in administrator is asking, loads the definition named by id, copies its fields into the
 * NotificationForm and adds two row lists for the page. The activity rows come from the
 * definition's process-activity records, with names read from the workflow process definitions.
 * The recipient rows come from its recipient records.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.database.NotificationProcActTable;
import com.talrarex.database.NotificationRecipientTable;
import com.talrarex.struts.form.NotificationForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * A notification definition ("id") as the administrator edits it: its data in the form, the
 * activities it is sent for and its recipients.
 */
public class EditNotificationAction extends Action {

	/** The activities of the notification: the row's id, the process, the activity and its name. */
	public static ArrayList<String[]> getNotificationActivityInfo(String notificationDefId, HttpSession session) {
		ArrayList<String[]> rows = new ArrayList<>();
		for (NotificationProcActTable procAct : new DBManagement().getNotificationProcActByNotificationDefId(notificationDefId)) {
			// Records with a blank activity id are left out of the list.
			if (StringUtils.isBlank(procAct.getActivityDefId())) {
				continue;
			}
			WorkflowProcess process = SharkFunctions.getWorkflowProcessByDefId(procAct.getProcessDefId());
			// When the process definition or the activity is not found, the activity id is shown
			// as its name, so the row still appears.
			Activity activity = process == null ? null : process.getActivity(procAct.getActivityDefId());
			rows.add(new String[] { String.valueOf(procAct.getId()), procAct.getProcessDefId(), procAct.getActivityDefId(),
					activity == null ? procAct.getActivityDefId() : activity.getName() });
		}
		return rows;
	}

	/** The recipients of the notification: the row's id, the type, the user or group and whether excluded. */
	public static ArrayList<String[]> getNotificationRecipientInfo(String notificationDefId) {
		ArrayList<String[]> rows = new ArrayList<>();
		for (NotificationRecipientTable recipient : new DBManagement().getNotificationRecipientByNotificationDefId(notificationDefId)) {
			// Each row is four strings in a fixed order: id, recipient type, recipient value and
			// the excluded flag.
			rows.add(new String[] { String.valueOf(recipient.getId()), recipient.getRecipientType(), recipient.getRecipientVal(),
					recipient.getExcluded() });
		}
		return rows;
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		String username = session != null ? (String) session.getAttribute("username") : null;
		if (username == null) {
			// No session, or no user name in it, sends the request to disconnect. A logged-in user
			// who is not an administrator is sent to welcome.
			return mapping.findForward("disconnect");
		}
		if (!Authorization.checkIsUserAdmin(username)) {
			return mapping.findForward("welcome");
		}
		String notificationDefId = request.getParameter("id");
		DBManagement dbm = new DBManagement();
		NotificationDefTable definition = dbm.getNotificationDef(notificationDefId);
		if (definition == null) {
			// An id that matches no definition ends at showError before the form is filled.
			return mapping.findForward("showError");
		}
		List<NotificationProcActTable> procActs = dbm.getNotificationProcActByNotificationDefId(notificationDefId);
		NotificationForm notificationForm = (NotificationForm) form;
		notificationForm.setId(notificationDefId);
		notificationForm.setName(definition.getName());
		notificationForm.setSubject(definition.getSubject());
		notificationForm.setPath(definition.getTemplatePath());
		notificationForm.setCondition(definition.getConditionType());
		notificationForm.setVariable(definition.getConditionVarName());
		notificationForm.setValue(definition.getConditionVal());
		notificationForm.setRecipientPerformer(definition.isRecipientPerformer());
		notificationForm.setDontSendOnWeekends(definition.isDontSendOnWeekends());
		notificationForm.setDontSendOnHolidaysAndDaysOff(definition.isDontSendOnHolidaysAndDaysOff());
		// The form's process comes only from the first process-activity record, and a definition
		// with no such records leaves it null.
		notificationForm.setProcDefId(procActs.isEmpty() ? null : procActs.get(0).getProcessDefId());
		// The activity rows are read from the database again here, separately from the procActs
		// list above.
		request.setAttribute("alNotificationActivityInfo", getNotificationActivityInfo(notificationDefId, session));
		request.setAttribute("alNotificationRecipientInfo", getNotificationRecipientInfo(notificationDefId));
		return mapping.findForward("showEditNotification");
	}
}
