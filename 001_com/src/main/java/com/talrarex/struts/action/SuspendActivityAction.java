/*
 * Suspends one workflow activity on behalf of a logged-in user, then shows the process search
 * results. The request's ProcessId and ActivityId select the activity through a Shark admin
 * connection. The readable process and activity names come from the XPDL translations and go into
 * a localized session message. Whether the suspend succeeds or fails, control passes to
 * AdvanceProcessSearchAction, so the response is always that search page, except when the session
 * check sends the user to "welcome".
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

public class SuspendActivityAction extends Action
{
    public static Logger log = Logger.getLogger(SuspendActivityAction.class);

    /**
     * The session is fetched without creating one, so an absent or anonymous session goes to the
     * "welcome" forward before any workflow call is made.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {

        log.debug("******************************SuspendActivityAction********************");
        HttpSession session = request.getSession(false);
        I18N oMessage = new I18N(request);
        // These start empty so that the error message in the catch block can still be built when a
        // failure happens before the names are resolved.
        String sProcessName = "";
        String sActivityName = "";
        try
        {
            if (session == null || session.getAttribute("username") == null)
            {
                return mapping.findForward("welcome");
            }
            String processId = request.getParameter("ProcessId");
            String activityId = request.getParameter("ActivityId");
            String adminUsername = session.getServletContext().getInitParameter("Shark_admin_username");
            String adminPassword = SystemProperties.getPassword(DefinedSystemParameter.ADMIN_PASSWORD);
            //pobieranie interfejsu do wykonywania czynnosci na procesach
            ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
            // The connection must come before getActivity, because it authenticates with the admin
            // username from the servlet context and the admin password from system properties.
            ea.connect(adminUsername, adminPassword,
                    "KlientTestowy", null);
            WfActivity wfActivity = ea.getActivity(processId, activityId);
            sProcessName = wfActivity.container().name();
            I18Nxpdl xpdl = new I18Nxpdl(request);
            String procDefId = SharkFunctions.getProcessDefId(processId);
            String activityDefId = SharkFunctions.getActivityDefId(processId, activityId);
            // The process name shown to the user is resolved through the XPDL translations from
            // the runtime container name and the process definition id.
            String sRealProcessName = Tools.getProcessName(xpdl, sProcessName, procDefId);
            String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
            // The activity label is looked up by a key made in the order package, process
            // definition, activity definition.
            sActivityName = xpdl.getString(XpdlKey.forPackage(packageId)
                    .forProcess(procDefId)
                    .forActivity(activityDefId)
                    .getKey());
            log.debug("Suspending activity:" + sActivityName + " in process:" + sRealProcessName);
            // Only states starting with "open" are suspended, so a state such as "open.running"
            // proceeds. Any other state is only logged and leaves the session message untouched.
            if (wfActivity.state().startsWith("open"))
            {
                log.debug("Suspending activity.");
                wfActivity.suspend();
                session.setAttribute("processaction", "success");
                session.setAttribute("message", "" + oMessage.getString("Zadanie") + " " + sActivityName + " " + oMessage.getString("z_procesu") + " " + sRealProcessName + " " + oMessage.getString("zostalo_zawieszone") + "");
                // This request attribute marks the suspend for auditing. The failure path does not
                // set it.
                request.setAttribute("auditSuccess", true);

            } else
            {
                log.debug("Nie można zawiesic zadania który nie jest uruchommione lub się zakończyło.");
            }

        } catch (Exception e)
        {
            log.warn("Exception:" + e.getLocalizedMessage());
            // Any exception, whether from the connection, the lookup or suspend(), ends here and
            // becomes an error message that includes the exception's localized text.
            session.setAttribute("processaction", "error");
            session.setAttribute("message", "" + oMessage.getString("Blad_zawieszania_zadania") + " " + sActivityName + ". "
                    + oMessage.getString("Przyczyna") + ": " + e.getLocalizedMessage());

        }

        // The same mapping, form and request are passed on, so the search action renders its
        // results using the session message set above.
        AdvanceProcessSearchAction advanceProcessSearchAction = new AdvanceProcessSearchAction();
        return advanceProcessSearchAction.execute(mapping, form, request, response);
    }
}
