/*
 * Saves the display and behaviour settings of a process type, or of one task in it, from request
 * parameters, and records an audit entry of what changed. execute checks the login, admin status
 * and procTypeId, then calls saveSettings. saveSettings reads each stored value through
 * ProcessDataService before overwriting it, and collects "old;new" pairs in insertion order. The
 * map it returns becomes the parameters of a success audit, which is placed on the request with a
 * success message.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveProcessSettingsAction extends Action {
	
	/**
	 * Everything after the guard assumes a valid admin session and a non-empty procTypeId.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		String username = null;
		if (session != null) {
			username = (String) session.getAttribute("username");
		}
		// Read before the guard so that a missing or empty procTypeId is handled like a missing
		// login.
		String procTypeId = request.getParameter("procTypeId");
		
		if ((session == null) || (username == null) || StringUtils.isEmpty(procTypeId)) {
			return mapping.findForward("disconnect");
		} else if (!Authorization.checkIsUserAdmin(username)) {
			return mapping.findForward("welcome");
		}
		// Settings are written before the audit is built; if saveSettings throws, no audit or
		// message attribute is set and the exception propagates.
		Map<String, Object> auditParams = saveSettings(request, procTypeId);
		// The audit is always built as a success, with the ordered map of old and new values as
		// its parameters.
		AuditBuilder builder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_SAVE_PROCESS_SETTINGS).params(auditParams);
		request.setAttribute("audit", builder.buildSuccess());
		request.setAttribute("message", MessageHelper.getMessage("Zmiany_zostaly_zapisane_pomyslnie"));
		request.setAttribute("messageType", "success");
		return mapping.findForward("showMessage");
	}
	
	/**
	 * Task mode (taskProcess is "true") stores values under the given taskName; process mode keeps
	 * taskName as "" so the same keys are stored at process level. Each setting follows the
	 * pattern: read the request value, read the stored value, audit "old;new", then save. For
	 * example, a stored showMapPanel of "false" changed to "true" is audited as "false;true", and
	 * a null on either side is concatenated as the text null.
	 */
	private Map<String, Object> saveSettings(HttpServletRequest request, String procTypeId) {
		// LinkedHashMap keeps the keys in the order they are put, so the audit lists settings in
		// the order they are processed here.
		Map<String, Object> auditParams = new LinkedHashMap<String, Object>();
		auditParams.put("procTypeId", procTypeId);
		// Empty by default, which is the process-level key used by every read and write below
		// unless task mode replaces it.
		String taskName = "";

		ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);

		// Only the exact value "true" selects task mode; any other value, or none, selects process
		// mode.
		if (isTask(request.getParameter("taskProcess"))) {
			taskName = request.getParameter("taskName");
			auditParams.put("taskName", taskName);
			
			String taskTabSettingsVisability = request.getParameter("taskTabSettingsVisability");
			// The stored value is read before the save below, so the audit holds the value as it
			// was before this request.
			String oldTaskTabSettingsVisability = pds.getProcessData(procTypeId, taskName, "taskTabSettingsVisability");

			auditParams.put("taskTabSettingsVisability", oldTaskTabSettingsVisability + ";" + taskTabSettingsVisability);
			
			// In task mode these three settings are only read for the audit and are not saved, so
			// their entries hold the stored value alone instead of an "old;new" pair.
			String oldAcceptTaskWithPassword = pds.getProcessData(procTypeId, taskName, "acceptTaskWithPassword");
			String oldNotifyUsers = pds.getProcessData(procTypeId, taskName, "notifs");
			String oldFutureTasks = pds.getProcessData(procTypeId, taskName, "futureTasks");
			
			auditParams.put("acceptTaskWithPassword", oldAcceptTaskWithPassword);
			auditParams.put("notifs", oldNotifyUsers);
			auditParams.put("futureTasks", oldFutureTasks);
			// taskTabSettingsVisability is written only in task mode.
			pds.saveProcessData(procTypeId, taskName, "taskTabSettingsVisability", taskTabSettingsVisability);
		} else {
			// Process-only settings: in task mode these parameters are ignored.
			String acceptTaskWithPassword = request.getParameter("acceptTaskWithPassword");
			String notifyUsers = request.getParameter("notifs");
			String futureTasks = request.getParameter("futureTasks");
			String processDashboard = request.getParameter("processDashboard");
			String oldAcceptTaskWithPassword = pds.getProcessData(procTypeId, taskName, "acceptTaskWithPassword");
			String oldNotifyUsers = pds.getProcessData(procTypeId, taskName, "notifs");
			String oldFutureTasks = pds.getProcessData(procTypeId, taskName, "futureTasks");
			String oldProcessDashboard = pds.getProcessData(procTypeId, taskName, "processDashboard");
			// All four stored values are read before any of them is written, so the audit pairs
			// reflect the state before this request.
			auditParams.put("acceptTaskWithPassword", oldAcceptTaskWithPassword + ";" + acceptTaskWithPassword);
			auditParams.put("notifs", oldNotifyUsers + ";" + notifyUsers);
			auditParams.put("futureTasks", oldFutureTasks + ";" + futureTasks);
			auditParams.put("processDashboard", oldProcessDashboard + ";" + processDashboard);
			pds.saveProcessData(procTypeId, taskName, "acceptTaskWithPassword", acceptTaskWithPassword);
			pds.saveProcessData(procTypeId, taskName, "notifs", notifyUsers);
			pds.saveProcessData(procTypeId, taskName, "futureTasks", futureTasks);
			pds.saveProcessData(procTypeId, taskName, "processDashboard", processDashboard);
			// Also process-only, with its own read, audit and save.
			String showDocumentsInHistory = request.getParameter("showDocumentsInHistory");
			String oldShowDocumentsInHistory = pds.getProcessData(procTypeId, taskName, "showDocumentsInHistory");
			auditParams.put("showDocumentsInHistory", oldShowDocumentsInHistory + ";" + showDocumentsInHistory);
			pds.saveProcessData(procTypeId, taskName, "showDocumentsInHistory", showDocumentsInHistory);
		}

	

		// Panel visibility settings apply in both modes, keyed by taskName, so in task mode they
		// are stored per task and in process mode at process level.
		String showDocumentsPanel = request.getParameter("showDocumentsPanel");
		String showInfoPanel = request.getParameter("showInfoPanel");
		String showDescriptionPanel = request.getParameter("showDescriptionPanel");
		String showHistoryPanel = request.getParameter("showHistoryPanel");
		String showMapPanel = request.getParameter("showMapPanel");
		String oldShowDocumentsPanel = pds.getProcessData(procTypeId, taskName, "showDocumentsPanel");
		String oldShowInfoPanel = pds.getProcessData(procTypeId, taskName, "showInfoPanel");
		String oldShowDescriptionPanel = pds.getProcessData(procTypeId, taskName, "showDescriptionPanel");
		String oldShowHistoryPanel = pds.getProcessData(procTypeId, taskName, "showHistoryPanel");
		String oldShowMapPanel = pds.getProcessData(procTypeId, taskName, "showMapPanel");
		auditParams.put("showDocumentsPanel", oldShowDocumentsPanel + ";" + showDocumentsPanel);
		auditParams.put("showInfoPanel", oldShowInfoPanel + ";" + showInfoPanel);
		auditParams.put("showDescriptionPanel", oldShowDescriptionPanel + ";" + showDescriptionPanel);
		auditParams.put("showHistoryPanel", oldShowHistoryPanel + ";" + showHistoryPanel);
		auditParams.put("showMapPanel", oldShowMapPanel + ";" + showMapPanel);
		// A missing parameter is passed on as null; what the service stores for null is up to
		// saveProcessData.
		pds.saveProcessData(procTypeId, taskName, "showDocumentsPanel", showDocumentsPanel);
		pds.saveProcessData(procTypeId, taskName, "showInfoPanel", showInfoPanel);
		pds.saveProcessData(procTypeId, taskName, "showDescriptionPanel", showDescriptionPanel);
		pds.saveProcessData(procTypeId, taskName, "showHistoryPanel", showHistoryPanel);
		pds.saveProcessData(procTypeId, taskName, "showMapPanel", showMapPanel);
		
		
		// Also applied in both modes under the current taskName.
		String allowMobile = request.getParameter("allowMobile");
		String oldAllowMobile = pds.getProcessData(procTypeId, taskName, "allowMobile");
		auditParams.put("allowMobile", oldAllowMobile + ";" + allowMobile);
		pds.saveProcessData(procTypeId, taskName, "allowMobile", allowMobile);

		// This runs after any save above, so in task mode the earlier "old;new" entry is kept and
		// only process mode records the stored value. The key keeps its original position in the map.
		String oldTaskTabSettingsVisability = pds.getProcessData(procTypeId, taskName, "taskTabSettingsVisability");
		auditParams.putIfAbsent("taskTabSettingsVisability", oldTaskTabSettingsVisability);

		// Icon and icon colour follow the same read, audit and save steps in both modes.
		String icon = request.getParameter("icon");
		String oldIcon = pds.getProcessData(procTypeId, taskName, "icon");
		auditParams.put("icon", oldIcon + ";" + icon);
		pds.saveProcessData(procTypeId, taskName, "icon", icon);

		String iconColor = request.getParameter("iconColor");
		String oldIconColor = pds.getProcessData(procTypeId, taskName, "iconColor");
		auditParams.put("iconColor", oldIconColor + ";" + iconColor);
		pds.saveProcessData(procTypeId, taskName, "iconColor", iconColor);
		
		// Trimmed and then upper-cased, so " ab1 " becomes "AB1"; a missing parameter stays null,
		// since both StringUtils calls pass null through.
		String processAbbreviation = StringUtils.upperCase(StringUtils.trim(request.getParameter("processAbbreviation")));
		String oldProcessAbbreviation = pds.getProcessData(procTypeId, taskName, "processAbbreviation");
		// Audited before the blank check, so clearing the abbreviation is still recorded, for
		// example as "AB1;" for an empty input.
		auditParams.put("processAbbreviation", oldProcessAbbreviation + ";" + processAbbreviation);
		// A blank or missing abbreviation is not saved as an empty value; the existing record is
		// deleted instead.
		if (StringUtils.isNotBlank(processAbbreviation)) {
			pds.saveProcessData(procTypeId, taskName, "processAbbreviation", processAbbreviation);
		} else {
			// When no abbreviation record exists, the empty Optional makes this a no-op.
			pds.findProcessData(procTypeId, taskName, "processAbbreviation")
				.ifPresent(processData -> pds.delete(processData));
		}
		return auditParams;
	}
	
	/**
	 * True only for the exact string "true"; null and blank values give false.
	 */
	private boolean isTask(String taskParameter) {
		return StringUtils.isNotBlank(taskParameter) && taskParameter.equals("true");
	}
}
