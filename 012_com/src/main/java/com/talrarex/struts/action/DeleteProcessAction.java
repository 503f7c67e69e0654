/*
 * Deletes one workflow process when the logged-in user holds the delete right for its definition,
 * then shows the advanced process search. The process name is read through Shark's execution
 * administration under the admin account, translated through the XPDL language data and used in
 * the result message. ProcessService does the deletion itself. The outcome goes into the session
 * attributes processaction and message, and control then passes to AdvanceProcessSearchAction
 * whatever happened.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

public class DeleteProcessAction extends Action {

    public static Logger log = Logger.getLogger(DeleteProcessAction.class);

    public DeleteProcessAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        log.debug("******************************DeleteProcessAction********************");
        HttpSession session = request.getSession(false);
        // Stays empty until translation succeeds, so an error raised earlier leaves the process
        // name out of the message.
        String sRealProcessName = "";
        String sProcessName = "";

        try {
            if(session == null || session.getAttribute("username") == null) {
                return mapping.findForward("welcome");
            }

            String processId = request.getParameter("ProcessId");
            String userName = (String)session.getAttribute("username");
            String processDefId = SharkFunctions.getProcessDefId(processId);
            // The right is checked per definition, so a user may be able to delete processes of
            // some definitions but not others.
            if(this.hasRights(processDefId, userName)) {
                String adminUsername = session.getServletContext().getInitParameter("Shark_admin_username");
                String adminPassword = SystemProperties.getPassword(DefinedSystemParameter.ADMIN_PASSWORD);
                ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
                // The connection is opened only to read the name, and the finally block
                // disconnects even if getProcess fails.
                ea.connect(adminUsername, adminPassword, "KlientTestowy", null);
                try {
                    WfProcess wfProcess = ea.getProcess(processId);
                    sProcessName = wfProcess.name();
                } finally {
                    ea.disconnect();
                }
                I18Nxpdl xpdl = new I18Nxpdl(request);
                sRealProcessName = LanguageUtils.getProcessName(xpdl, sProcessName, processDefId);
                ProcessService ps = ServiceFactory.getProcessService();
                // Deletion happens only after the name is known, so the success message can name
                // the process.
                ps.deleteProcess(processId);
                session.setAttribute("processaction", "success");
                session.setAttribute("message", MessageHelper.getMessage("Proces") + " " + sRealProcessName + " " + MessageHelper.getMessage("zostal_usuniety"));
                request.setAttribute("auditSuccess", true);
            } else {
                session.setAttribute("processaction", "error");
                session.setAttribute("message", MessageHelper.getMessage("Brak_uprawnien_aby_usunac_proces"));
                request.setAttribute("auditDeleteSuccess", false);
                log.debug("Nie można usunąć procesu z powodu braku uprawnień użytkownika");
            }
        } catch (Exception e) {
            log.warn("Exception:" + e.getLocalizedMessage());
            session.setAttribute("processaction", "error");
            session.setAttribute("message", "" + MessageHelper.getMessage("Blad_usuwania_procesu") + " " + sRealProcessName + ". " +
                    MessageHelper.getMessage("Przyczyna") + ":" + e.getLocalizedMessage());
            request.setAttribute("auditDeleteSuccess", false);
        }

        AdvanceProcessSearchAction advanceProcessSearchAction = new AdvanceProcessSearchAction();
        // This forward is returned, so after the early session check this action never chooses a
        // mapping forward of its own.
        return advanceProcessSearchAction.execute(mapping, form, request, response);
    }

    /**
     * The right name is "system.workflow.processes.delete." plus the definition id. A result of
     * zero or more counts as granted and any negative result as refused.
     */
    private boolean hasRights(String processDefId, String userName) throws SQLException {
        int userRights = Authorization.checkRight("system.workflow.processes.delete." + processDefId, userName, false, false);
        return userRights < 0?false:true;
    }
}
