/*
 * Builds the e-mail notification screen for one process definition. execute requires a session
 * with a logged-in administrator, finds the definition's package and workflow process, and goes to
 * "showError" when there is no such process. It then puts in the request the process's activities
 * with translated names, the notification rows and the process variables. getNotificationInfo
 * turns each stored notification definition into display strings, using names from the process
 * where it can find them. The two-argument overload looks up the package itself.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.database.NotificationProcActTable;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.Authorization;
import com.talrarex.util.NotificationInfo;
import com.talrarex.util.ProcessVariableHelper;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * The e-mail notifications of a process definition ("procTypeId"): each definition with its
 * condition, activities and recipients, and the process's activities and variables to make
 * another.
 */
public class ProcessEmailNotificatonAction extends Action {

	/** The notification definitions of the process, as the screens show them. */
	public static ArrayList<NotificationInfo> getNotificationInfo(String packageId, String procTypeId, WorkflowProcess wp) {
		// Each definition leads to two further queries, one for its activities and one for its
		// recipients, so n definitions make 2n + 1 reads.
		DBManagement dbm = new DBManagement();
		ArrayList<NotificationInfo> infos = new ArrayList<>();
		for (NotificationDefTable definition : dbm.getNotificationDefByProcessDefId(procTypeId)) {
			String id = String.valueOf(definition.getId());
			NotificationInfo info = new NotificationInfo();
			info.setM_sNotificationDefId(id);
			info.setM_sNotificationDefName(definition.getName());
			info.setM_sNotificationDefSubject(definition.getSubject());
			info.setM_sNotificationDefTemplatePath(definition.getTemplatePath());
			info.setM_sNotificationDefConditionType(definition.getConditionType());
			// A blank condition type shows as empty text instead of being looked up as a message
			// key.
			info.setM_sNotificationDefConditionTypeDisp(StringUtils.isBlank(definition.getConditionType()) ? ""
					: MessageHelper.getMessage(definition.getConditionType()));
			info.setM_sNotificationDefConditionVarName(definition.getConditionVarName());
			// The raw variable id is kept when there is no process, no condition variable, or no
			// field with that id; for example an unknown "amount" is shown as "amount".
			DataField variable = wp == null || definition.getConditionVarName() == null ? null : wp.getDataField(definition.getConditionVarName());
			info.setM_sNotificationDefConditionVarNameDisp(variable == null ? definition.getConditionVarName() : variable.getName());
			info.setM_sNotificationDefConditionVal(definition.getConditionVal());
			info.setM_sNotificationDefConditionValDisp(definition.getConditionVal());
			// Blank activity ids are dropped before names are looked up, so ids "A1", "" and "A2"
			// become "Name1, Name2".
			info.setM_sNotificationDefActivityDefIds(dbm.getNotificationProcActByNotificationDefId(id).stream()
					.map(NotificationProcActTable::getActivityDefId).filter(StringUtils::isNotBlank)
					.map(activity -> activityName(packageId, procTypeId, wp, activity)).collect(Collectors.joining(", ")));
			// Each recipient reads "type: value", with a null value shown as empty and " (-)"
			// added when excluded is the string "true"; for example "GROUP: admins (-)".
			info.setM_sNotificationDefRecipients(dbm.getNotificationRecipientByNotificationDefId(id).stream()
					.map(recipient -> recipient.getRecipientType() + ": " + StringUtils.defaultString(recipient.getRecipientVal())
							+ ("true".equals(recipient.getExcluded()) ? " (-)" : ""))
					.collect(Collectors.joining(", ")));
			// The three flags are stored as the strings "true" or "false".
			info.setM_sNotificationDefRecipientPerformer(String.valueOf(definition.isRecipientPerformer()));
			info.setM_sNotificationDefDontSendOnWeekends(String.valueOf(definition.isDontSendOnWeekends()));
			info.setM_sNotificationDefDontSendOnHolidaysAndDaysOff(String.valueOf(definition.isDontSendOnHolidaysAndDaysOff()));
			infos.add(info);
		}
		return infos;
	}

	public static ArrayList<NotificationInfo> getNotificationInfo(String procTypeId, WorkflowProcess wp) {
		return getNotificationInfo(XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procTypeId), procTypeId, wp);
	}

	/**
	 * Returns the activity's name, or the id itself when there is no process or the process has no
	 * such activity.
	 */
	private static String activityName(String packageId, String procTypeId, WorkflowProcess wp, String activityId) {
		Activity activity = wp == null ? null : wp.getActivity(activityId);
		return activity == null ? activityId : activity.getName();
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		// A missing session and a session without a username are both treated as logged out.
		String username = session != null ? (String) session.getAttribute("username") : null;
		if (username == null) {
			return mapping.findForward("disconnect");
		}
		if (!Authorization.checkIsUserAdmin(username)) {
			return mapping.findForward("welcome");
		}
		I18Nxpdl xpdl = new I18Nxpdl(request);
		String procTypeId = request.getParameter("procTypeId");
		String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procTypeId);
		WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procTypeId);
		if (wp == null) {
			return mapping.findForward("showError");
		}
		ArrayList<String[]> activities = new ArrayList<>();
		// toElements yields plain Objects, hence the cast; each entry is a pair of the activity id
		// and its name, translated through the key built from package, process and activity.
		for (Object element : wp.getActivities().toElements()) {
			Activity activity = (Activity) element;
			activities.add(new String[] { activity.getId(),
					xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procTypeId).forActivity(activity.getId()).getKey()) });
		}
		request.setAttribute("alNotificationInfo", getNotificationInfo(packageId, procTypeId, wp));
		request.setAttribute("procTypeId", procTypeId);
		request.setAttribute("processPackageId", packageId);
		request.setAttribute("activities", activities);
		request.setAttribute("variables", new ProcessVariableHelper().getVariablesForProcess(procTypeId));
		return mapping.findForward("showProcessEmailNotification");
	}
}
