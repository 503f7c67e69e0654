/*
 * Loads the display settings of one task in a process type for an administrator. It fills the
 * process settings form with them and forwards to the task settings view. Each setting is read
 * from the process data service by process type id, task name and key. Missing or empty panel
 * flags default to "true", and a blank mobile flag defaults to true. Finally the task name,
 * process type id, form and whether the mobile feature is licensed are exposed as request
 * attributes.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.ProcessSettingsForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.license.LicenseService;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskSettingsAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        // The cast requires the mapping to bind a ProcessSettingsForm; any other form type throws
        // ClassCastException.
        ProcessSettingsForm processSettingsForm = (ProcessSettingsForm) form;

        HttpSession session = request.getSession(false);
        String username = (session != null) ? (String) session.getAttribute("username") : null;

        if ((session == null) || (username == null)) {
            // A missing session or user name goes to the "disconnect" forward, while a logged-in
            // non-admin goes to "welcome".
            return mapping.findForward("disconnect");
        }

        if (!Authorization.checkIsUserAdmin(username)) {
            return mapping.findForward("welcome");
        }

        String procTypeId = request.getParameter("procTypeId");
        String taskName = request.getParameter("taskName");

        ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);

        // Boolean.valueOf(String) gives true only for "true" in any case, so an absent value or
        // any other text reads as false.
        Boolean taskTabSettingsVisability = Boolean.valueOf(pds.getProcessData(procTypeId, taskName, "taskTabSettingsVisability"));

        String showDocumentsPanel = pds.getProcessData(procTypeId, taskName, "showDocumentsPanel");
        // Panel flags stay strings; null or empty becomes "true", so a panel shows unless
        // something is stored, and any stored text such as "false" passes through as is.
        if (showDocumentsPanel == null || showDocumentsPanel.compareTo("") == 0) {
            showDocumentsPanel = "true";
        }

        String showInfoPanel = pds.getProcessData(procTypeId, taskName, "showInfoPanel");
        if (showInfoPanel == null || showInfoPanel.compareTo("") == 0) {
            showInfoPanel = "true";
        }

        String showDescriptionPanel = pds.getProcessData(procTypeId, taskName, "showDescriptionPanel");
        if (showDescriptionPanel == null || showDescriptionPanel.compareTo("") == 0) {
            showDescriptionPanel = "true";
        }

        String showHistoryPanel = pds.getProcessData(procTypeId, taskName, "showHistoryPanel");
        if (showHistoryPanel == null || showHistoryPanel.compareTo("") == 0) {
            showHistoryPanel = "true";
        }

        String showMapPanel = pds.getProcessData(procTypeId, taskName, "showMapPanel");
        if (showMapPanel == null || showMapPanel.compareTo("") == 0) {
            showMapPanel = "true";
        }

        processSettingsForm.setShowDescriptionPanel(showDescriptionPanel);
        processSettingsForm.setShowDocumentsPanel(showDocumentsPanel);
        processSettingsForm.setShowHistoryPanel(showHistoryPanel);
        processSettingsForm.setShowInfoPanel(showInfoPanel);
        processSettingsForm.setShowMapPanel(showMapPanel);
        processSettingsForm.setManageTaskVisability(taskTabSettingsVisability);

        String allowMobileTextValue = pds.getProcessData(procTypeId, taskName, "allowMobile");
        // isNotBlank also treats whitespace-only text as missing, so only a real value changes the
        // default; "yes" parses to false.
        boolean allowMobile = true;
        if (StringUtils.isNotBlank(allowMobileTextValue)) {
            allowMobile = Boolean.parseBoolean(allowMobileTextValue);
        }
        processSettingsForm.setAllowMobile(allowMobile);

        request.setAttribute("taskName", taskName);
        request.setAttribute("procTypeId", procTypeId);
        // The form is also put under its own name so the view finds it as a request attribute.
        request.setAttribute("processSettingsForm", processSettingsForm);

        LicenseService licenseService = SpringContext.getBean(LicenseService.class);
        // Whether the mobile option can be offered depends on this licensed feature key.
        request.setAttribute("mobilePluginInstalled", licenseService.hasFeature("com.valdador.plusworkflow_mobile"));

        return mapping.findForward("showTaskSettings");
    }
}
