/*
 * Fills the HTTP request with the attributes a view needs to show a simulated workflow in one of
 * three ways: an activity's editable form, an activity's read-only details, or a process's
 * history. Each method works inside one Shark transaction from transactionWrapper. It finds the
 * XPDL package, looks up the process and activity definition ids for the runtime ids, translates
 * the names, and writes fixed admin identity values. Only the form variant claims the activity and
 * then publishes a FormEnterPayload to "/topic/simulation/onActivityDefEnter". Any exception from
 * this work is wrapped in a SimulationException carrying a method-specific message.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context.form;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ShaKey;
import com.valdador.pwfl.workflow.form.FormBuilderService;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.simulation.duplicated.Simulation;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;
import com.valdador.pwfl.workflow.simulation.duplicated.context.activity.SimulationActivityService;
import com.valdador.pwfl.workflow.simulation.duplicated.exception.SimulationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;

public class SimulationFormServiceImpl implements SimulationFormService {

    static {
        // Runs once when the class is initialised, before any instance is created, so the check
        // covers every bean of this type.
        SimulationUtils.assertIsInSimulation();
    }

    /**
     * Derives the per-process key that is exposed as "processRightKey" (or "key" in the history
     * view) and passed to the form builder.
     */
    @Autowired
    private ShaKey processKeyGenerator;
    /**
     * Used for claiming activities and for writing the activity's form-time attributes into the
     * request.
     */
    @Autowired
    private SimulationActivityService activityService;
    @Autowired
    private TransactionWrapper transactionWrapper;
    @Autowired
    private FormBuilderService formBuilderService;
    @Autowired
    private SharkTransactionManager sharkTransactionManager;
    @Autowired
    private SimpMessagingTemplate messagingTemplate;

    /**
     * The order inside the transaction matters. Definitions are resolved and the activity is
     * claimed before any attribute is set, so a failure at that stage leaves the request without
     * attributes from this call. The entry event is sent last, only after the form has been built.
     */
    @Override
    public void decorateRequestWithForm(HttpServletRequest request, String processId, String activityId) {
        try {
            HttpSession session = request.getSession(false); // Use the existing session only, never create a new one
            transactionWrapper.doInSneakySharkTransaction(t -> {
                // Find package and process definitions
                org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessId(t, processId);
                String packageId = pack.getId();
                AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
                // Turns runtime ids into definition ids, which the translation lookups, the view
                // and the entry payload all use.
                String processDefId = adminMisc.getProcessDefinitionId(t, processId);
                String activityDefId = adminMisc.getActivityDefinitionId(t, processId, activityId);

                WfProcess wfProcess = SharkFunctions.getWfProcess(t, processId);
                // Claims the activity before the form is built, so the form is produced for an
                // activity already taken by the simulation.
                activityService.claimActivity(processId, activityId);

                request.setAttribute("simulationId", Simulation.getInstance().getId());
                // The simulation always acts as a fixed administrator, and the form below is built
                // for the same "admin" user.
                request.setAttribute("realusername", "Administrator PlusWorkflow");
                request.setAttribute("taskusername", "admin");
                request.setAttribute("originaltaskusername", "admin");
                request.setAttribute("message", "");
                request.setAttribute("processId", processId);
                request.setAttribute("activityId", activityId);
                String processRightKey = processKeyGenerator.get(processId);
                request.setAttribute("processRightKey", processRightKey);

                String rawProcessName = wfProcess.name(t);
                // The process name lookup also receives the raw name from the running instance,
                // while the activity name is looked up by definition ids alone.
                String processName = PackageTranslationHelper.getProcessName(packageId, processDefId, rawProcessName);
                String activityName = PackageTranslationHelper.getActivityName(packageId, processDefId, activityDefId);
                request.setAttribute("processDefId", processDefId);
                request.setAttribute("activityDefId", activityDefId);
                request.setAttribute("processName", processName);
                request.setAttribute("activityName", activityName);
                request.setAttribute("packageId", packageId);
                request.setAttribute("packageVersion", pack.getInternalVersion());

                // Builds the FORM fragment for user "admin" with the current session id and the
                // process key; the last two arguments are passed as null.
                String valdadorForm = formBuilderService.build(processId, activityId, "admin", session.getId(), ActionUIFragment.FORM, processRightKey, null, null);
                request.setAttribute("valdadorForm", valdadorForm);

                // Boolean.valueOf gives true only for "true" in any letter case, so a missing or
                // other value yields false.
                request.setAttribute("devMode", Boolean.valueOf(request.getParameter("devMode")));
                // A missing redirect parameter becomes an empty string rather than null.
                request.setAttribute("redirect", StringUtils.defaultString(request.getParameter("redirect")));
                request.setAttribute("activeTab", "ShowWorkListAction.do");
                // Placeholder values for attributes the view expects: empty arrays for parameters
                // and delegations, and no system context.
                request.setAttribute("systemParameters", "[]");
                request.setAttribute("systemContext", null);
                request.setAttribute("activityDelegations", "[]");

                // Passes request::setAttribute as the sink, so the activity service writes its
                // timing attributes straight into this request.
                activityService.applyActivityFormTimes(request::setAttribute, processId, activityId);

                FormEnterPayload formEnterPayload = new FormEnterPayload(activityDefId, activityId);
                // Notifies subscribers of the entered activity by its definition id and runtime
                // id. This runs inside the transaction lambda, after every attribute has been set.
                messagingTemplate.convertAndSend("/topic/simulation/onActivityDefEnter", formEnterPayload);
            });
        } catch (Exception e) {
            // Wraps any failure, including one from claiming or form building, with a message
            // naming the form view.
            throw new SimulationException("Failed to display simulation activity form", e);
        }
    }

    /**
     * Same resolution as the form view, but it builds the HISTORY fragment, does not claim the
     * activity and sends no event. It also sets no redirect attribute and explicitly disables
     * "allowPlusNextEdit".
     */
    @Override
    public void decorateRequestWithActivityDetails(HttpServletRequest request, String processId, String activityId) {
        try {
            HttpSession session = request.getSession(false); // Use the existing session only, never create a new one
            transactionWrapper.doInSneakySharkTransaction(t -> {
                // Find package and process definitions
                org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessId(t, processId);
                String packageId = pack.getId();
                AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
                String processDefId = adminMisc.getProcessDefinitionId(t, processId);
                String activityDefId = adminMisc.getActivityDefinitionId(t, processId, activityId);

                // Get process name
                WfProcess wfProcess = SharkFunctions.getWfProcess(t, processId);

                request.setAttribute("simulationId", Simulation.getInstance().getId());
                request.setAttribute("realusername", "Administrator PlusWorkflow");
                request.setAttribute("taskusername", "admin");
                request.setAttribute("originaltaskusername", "admin");
                request.setAttribute("message", "");
                request.setAttribute("processId", processId);
                request.setAttribute("activityId", activityId);

                String processRightKey = processKeyGenerator.get(processId);
                request.setAttribute("processRightKey", processRightKey);

                String rawProcessName = wfProcess.name(t);
                String processName = PackageTranslationHelper.getProcessName(packageId, processDefId, rawProcessName);
                String activityName = PackageTranslationHelper.getActivityName(packageId, processDefId, activityDefId);
                request.setAttribute("processDefId", processDefId);
                request.setAttribute("activityDefId", activityDefId);
                request.setAttribute("processName", processName);
                request.setAttribute("activityName", activityName);
                request.setAttribute("packageId", packageId);
                request.setAttribute("packageVersion", pack.getInternalVersion());

                // The HISTORY fragment is used instead of FORM, with otherwise identical
                // arguments.
                String valdadorForm = formBuilderService.build(processId, activityId, "admin", session.getId(), ActionUIFragment.HISTORY, processRightKey, null, null);
                request.setAttribute("valdadorForm", valdadorForm);

                request.setAttribute("devMode", Boolean.valueOf(request.getParameter("devMode")));
                request.setAttribute("activeTab", "ShowWorkListAction.do");
                request.setAttribute("systemParameters", "[]");
                request.setAttribute("systemContext", null);
                request.setAttribute("activityDelegations", "[]");
                request.setAttribute("allowPlusNextEdit", false);

                activityService.applyActivityFormTimes(request::setAttribute, processId, activityId);
            });
        } catch (Exception e) {
            throw new SimulationException("Failed to display simulation activity details", e);
        }
    }

    /**
     * Works at process level only, so no activity definition is resolved. The process key is
     * stored under "key" rather than "processRightKey", and the attribute set is much smaller than
     * in the activity views.
     */
    @Override
    public void decorateRequestWithProcessHistory(HttpServletRequest request, String processId) {
        try {
            HttpSession session = request.getSession(false); // Use the existing session only, never create a new one
            transactionWrapper.doInSneakySharkTransaction(t -> {
                // Find package and process definitions
                org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessId(t, processId);
                String packageId = pack.getId();
                AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
                String processDefId = adminMisc.getProcessDefinitionId(t, processId);

                // Get process name
                WfProcess wfProcess = SharkFunctions.getWfProcess(t, processId);

                request.setAttribute("simulationId", Simulation.getInstance().getId());
                request.setAttribute("processId", processId);

                String processRightKey = processKeyGenerator.get(processId);
                request.setAttribute("key", processRightKey);

                String rawProcessName = wfProcess.name(t);
                String processName = PackageTranslationHelper.getProcessName(packageId, processDefId, rawProcessName);
                request.setAttribute("processDefId", processDefId);
                request.setAttribute("processName", processName);
                // Also stores the translated name in the session, so it remains available after
                // this request ends.
                session.setAttribute("procName", processName);

                request.setAttribute("devMode", Boolean.valueOf(request.getParameter("devMode")));
                request.setAttribute("activeTab", "ShowWorkListAction.do");
                // Marks simulation as unavailable for this view.
                request.setAttribute("simulationAvailable", false);
            });
        } catch (Exception e) {
            throw new SimulationException("Failed to display simulation activity details", e);
        }
    }

    /**
     * Carries the definition id and runtime id of the activity whose form was just entered.
     */
    public record FormEnterPayload(String activityDefId, String activityId) {
    }

}
