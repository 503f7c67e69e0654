/*
 * Handles a request to accept a workflow activity. It needs a session with a username, and it
 * sends the user back to the default view when the activity's current status is processing or
 * successful, or when the activity fails verification. Otherwise it builds a WfActivityManager
 * from the posted form lines and accepts the activity. When acceptance is not concurrent, it finds
 * the next activity the user may see and hands the same request to a new ProcesActivityAction
 * preloaded with that process and activity.
 */
package com.talrarex.struts.action;

import com.talrarex.database.workflow.activities.ActivityStatus;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.workflow.activity.ActivityStatusType;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.ForwardingActionForward;

public class AcceptActivityAction extends Action {

    private static final Logger LOG = Logger.getLogger(AcceptActivityAction.class);
    
    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            LOG.trace("******************** AcceptActivityAction ********************");
            HttpSession session = request.getSession(false);
            // A missing session or username returns to welcome before the form is read, so no
            // workflow call runs without a user.
            if (session == null || session.getAttribute("username") == null) {
                return mapping.findForward("welcome");
            }
    
            DynaActionForm varForm = (DynaActionForm) form;
            // The form must be a DynaActionForm declaring "lines", "activityId" and "processId". A
            // failed cast or lookup throws and ends in the systemMessage forward below.
            VariableListForm[] variableListForm = (VariableListForm[]) varForm.get("lines");
            String activityId = (String) varForm.get("activityId");
            String processKey = (String) varForm.get("processId");

            String sUserName = (String) session.getAttribute("username");
            String sActionName = request.getParameter("actionName");
            // Boolean.valueOf yields true only for "true" in any case; a missing parameter or any
            // other text gives false.
            Boolean bCheckForm = Boolean.valueOf(request.getParameter("checkForm"));

            ActivityStatus activityStatus = ActivityStatusManagerExtended.getActivityCurrentStatus(processKey, activityId);

            // && binds tighter than ||, so this holds when the status is PROCESSING, or
            // SUCCESSFUL, or verification fails. A null status is left to the verification check
            // alone.
            if (activityStatus != null && activityStatus.getTypeAsEnum() == ActivityStatusType.PROCESSING
                    || (activityStatus != null && activityStatus.getTypeAsEnum() == ActivityStatusType.SUCCESSFUL)
                    || !WfActivityManager.verifyActivity(activityId, processKey)) {

                return new ForwardingActionForward("/ShowUserDefaultView.do");
            }

            WfActivityManager wfActivityManager
                    = new WfActivityManager(activityId, processKey, sUserName, sActionName, bCheckForm, variableListForm);
            wfActivityManager.setXpdl(new I18Nxpdl(request));
            wfActivityManager.acceptActivity();

            // If activity cannot be accepted concurrently, invoke ProcesActivityAction to proces next activity for further processing
            if (false == wfActivityManager.isAcceptConcurrently()) {

                // Check if user has permissions to view any next activity
                String nextActivityId = SharkFunctions.getNextWfActivityIdForUser(sUserName, "", "", "", processKey, activityId);
                // A null, empty or whitespace id skips the handoff and falls through to the
                // default view.
                if (StringUtils.isNotBlank(nextActivityId)) {

                    ProcesActivityAction procesActivityAction = new ProcesActivityAction();
                    // The next activity reaches the delegate both through these fields and through
                    // request attributes. The delegate receives the same mapping, form, request
                    // and response.
                    procesActivityAction.initProcessId = processKey;
                    procesActivityAction.initActivityId = nextActivityId;

                    request.setAttribute("processKey", processKey);
                    request.setAttribute("activityId", nextActivityId);
                    request.setAttribute("auditSuccess", true);

                    return procesActivityAction.execute(mapping, form, request, response);
                }
            }

            // Reached when acceptance is concurrent or when no next activity is visible to the
            // user.
            request.setAttribute("auditSuccess", true);
            return new ForwardingActionForward("/ShowUserDefaultView.do");
        }  catch (Throwable th) {
            AcceptActivityAction.LOG.error(th.getMessage(), th);
            request.setAttribute("message", th.getMessage());
            return mapping.findForward("systemMessage");
        }
    }
}
