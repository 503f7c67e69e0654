/*
 * Renders the read-only history view of one workflow activity. execute runs executeAction inside a
 * new Shark context with shorter timeouts, and any exception becomes the notaskhistory page with a
 * localized message. executeAction resolves the process and activity ids from request parameters,
 * then from session values, then from two instance fields. It then checks access, loads the
 * history record, the Shark package and definition ids, and the history form markup, and places
 * all of it on the request together with system parameters and system context as JSON. A request
 * with a session but no username stores the ids and an externalClick marker in the session before
 * going to welcome, so a later request by a logged-in user can pick them up.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.HistoryVariable;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.form.service.SystemContextService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.shark.SharkContext;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.ShaKey;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.administration.SystemParameterDto;
import com.valdador.pwfl.web.support.ActivityFormRequestHelper;
import com.valdador.pwfl.workflow.CheckActivityAccess;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.internal.ActivityAssignmentsService;
import com.valdador.pwfl.workflow.activity.internal.dto.ActivityAssignmentDto;
import com.valdador.pwfl.workflow.form.FormBuilderService;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.springframework.context.i18n.LocaleContextHolder;

public class ShowDetailHistoryAction extends Action {

    public static Logger log = Logger.getLogger(ShowDetailHistoryAction.class);

    /**
     * Used as fallback ids when neither the request nor the session supplies both the activity id
     * and the process key.
     */
    public String m_histActivityId = "";
    public String m_processKey = "";

    private CheckActivityAccess checkActivityAccess = SpringContext.getBean(CheckActivityAccess.class);
    private ShaKey processKeyGenerator = SpringContext.getBean(ShaKey.class);
    private SystemContextService systemContextService = SpringContext.getBean(SystemContextService.class);

    /**
     * One static ObjectMapper, shared by all instances, serializes the system parameter list.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private ActivityFormRequestHelper activityFormRequestHelper = SpringContext.getBean(ActivityFormRequestHelper.class);

    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form,
                                 final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // Wrapping executeAction here means every failure inside it, including parse errors of
        // request parameters, ends on the notaskhistory forward instead of propagating.
        return SharkContext.LOCAL.withNewContext(SharkContext.ofShorterTimeouts()).execute(context -> {
            try {
                return executeAction(mapping, form, request, response);
            } catch (Exception e) {
                log.error("An unexpected error occurred while trying to enter activity history", e);
                Locale locale = LocaleContextHolder.getLocale();
                request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad_przy_probie_wejscia_w_historie_zadania", locale));
                return mapping.findForward("notaskhistory");
            }
        });
    }

    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.info("******************************ShowDetailHistoryAction********************");

        HttpSession session = request.getSession(false);
        String histActivityId = request.getParameter("histActivityId");
        String processKey = request.getParameter("ProcessId");
        String devMode = request.getParameter("devMode");
        String username = session != null ? (String) session.getAttribute("username") : null;

        String stringViewId = request.getParameter("viewId");
        // viewId is optional, but a non-empty, non-numeric value throws NumberFormatException,
        // which execute turns into the notaskhistory page.
        Long viewId = StringUtils.isNotEmpty(stringViewId) ? Long.parseLong(stringViewId) : null;
        String acceptanceSource = request.getParameter("acceptanceSource");
        // A blank acceptanceSource becomes null before it reaches the form builder.
        String source = StringUtils.isNotBlank(acceptanceSource) ? acceptanceSource : null;

        String finalHistActivityId;

        request.setAttribute("activeTab", "ShowWorkListAction.do");

        // Lookup order is histActivityId then activityId, and ProcessId then processId, with the
        // capitalized names preferred.
        if (histActivityId == null) {
            histActivityId = request.getParameter("activityId");
        }
        if (processKey == null) {
            processKey = request.getParameter("processId");
        }
        // If either id is still missing, both are replaced by the session copies, including the
        // one that was found, and either copy may be null.
        if ((histActivityId == null || processKey == null) && session != null) {
            histActivityId = (String) session.getAttribute("histActivityId");
            processKey = (String) session.getAttribute("ProcessId");
            log.info("SESSION");
        }
        if (session != null && username != null) {
            String sExternalClick = (String) session.getAttribute("externalClick");
            // Session ids left by an earlier visit are used once: when the marker equals
            // "ShowDetailHistory" (case ignored), the marker and both ids are cleared. The values
            // already read into local variables are still used for this request.
            if (sExternalClick != null) {
                if (sExternalClick.compareToIgnoreCase("ShowDetailHistory") == 0) {
                    session.setAttribute("externalClick", null);
                    session.setAttribute("histActivityId", null);
                    session.setAttribute("ProcessId", null);
                }
            }

            if (histActivityId == null || processKey == null) {
                histActivityId = m_histActivityId;
                processKey = m_processKey;
            }

            log.info("histActivityId: " + histActivityId + " processKey: " + processKey);

            // The access check writes its own error message onto the request, so a denied user
            // only needs to be forwarded to showErrorMessage.
            boolean isAllowed = checkActivityAccess.validateIfUserAllowedToViewActivityHistoryAndSetErrorMessage(request, username, processKey, histActivityId);

            if (!isAllowed) {
                return mapping.findForward("showErrorMessage");
            }

            HistoryVariable activityHistory = HistoryVariable.getActivityHistory(processKey, histActivityId);
            FormBuilderService formBuilderService = SpringContext.getBean(FormBuilderService.class);

            // The history state is parsed as a long to test whether the activity is open.
            // Plus-next editing is allowed only when it is open and the current user is among the
            // assignees listed for this activity id. An activity with no assignment entry gives an
            // empty list, so editing is not allowed.
            boolean isOpen = ActivityState.isOpen(Long.parseLong(activityHistory.getState()));
            finalHistActivityId = histActivityId; // variable must be effectively final
            List<String> assigneesLogins = SpringContext.getBean(ActivityAssignmentsService.class)
                    .getActivityAssignments(processKey, true).stream()
                    .filter(dto -> dto.getActivityId().equals(finalHistActivityId))
                    .findFirst().map(ActivityAssignmentDto::getAssigneesLogins).orElseGet(Collections::emptyList);
            boolean allowPlusNextEdit = isOpen && assigneesLogins.contains(username);

            // We can't use String assigned to variable inside lambda expression (must be effectively final)
            String finalProcessKey = processKey;
            // The package, the process definition id and the activity definition id are read
            // inside one Shark transaction. They come back together in a ProcessInfo record
            // because the lambda can return only one value.
            ProcessInfo processInfo = TransactionWrapper.get().doInSneakySharkTransaction(sharkTx -> {
                AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
                return new ProcessInfo(
                        XpdlPackageManager.getInstance().getPackageByProcessId(sharkTx, finalProcessKey),
                        adminMisc.getProcessDefinitionId(sharkTx, finalProcessKey),
                        adminMisc.getActivityDefinitionId(sharkTx, finalProcessKey, finalHistActivityId));
            }, true);

            SharkUtils.createExecutionAdministration(UserContext.current().getUser().getUserName());

            String processDefId = processInfo.processDefId;
            String activityDefId = processInfo.activityDefId;
            org.enhydra.shark.xpdl.elements.Package pack = processInfo.pack;

            com.valdador.pwfl.workflow.process.Process process = ServiceFactory.getProcessService().getProcess(processKey);

            // The same right key is published on the request and passed to the form builder, so
            // both use a key derived from this process key by the ShaKey bean.
            String processRightKey = processKeyGenerator.get(processKey);

            request.setAttribute("processRightKey", processRightKey);
            request.setAttribute("processId", processKey);
            request.setAttribute("processDefId", processDefId);
            request.setAttribute("activityId", histActivityId);
            request.setAttribute("activityDefId", activityDefId);
            request.setAttribute("processName", process.getName());
            request.setAttribute("activityName", PackageTranslationHelper.getActivityName(pack.getId(), processDefId, activityDefId));
            request.setAttribute("packageId", pack.getId());
            request.setAttribute("packageVersion", pack.getInternalVersion());
            request.setAttribute("activityHistory", activityHistory);
            // The form markup is built inside a Shark transaction for the HISTORY fragment, using
            // the session id, the optional viewId and the source; session is non-null on this
            // path.
            String valdadorForm = TransactionWrapper.get().doInSharkTransaction(
                    (org.enhydra.shark.api.SharkTransaction sharkTx) -> formBuilderService.build(finalProcessKey, finalHistActivityId, username, session.getId(),
                            ActionUIFragment.HISTORY, processRightKey, viewId, source), true);
            request.setAttribute("valdadorForm", valdadorForm);
            // Boolean.valueOf yields true only for "true" in any case, so a missing devMode
            // parameter means false.
            request.setAttribute("devMode", Boolean.valueOf(devMode).booleanValue());
            request.setAttribute("auditSuccess", Boolean.valueOf(true));
            request.setAttribute("systemParameters", getSystemParametersJson());
            request.setAttribute("systemContext", systemContextService.buildSystemContextJson());
            request.setAttribute("allowPlusNextEdit", allowPlusNextEdit);
            // The activity times are written through request::setAttribute, so the helper only
            // adds attributes and returns nothing the forward depends on.
            activityFormRequestHelper.setActivityTimes(request::setAttribute, processKey, histActivityId);
            return mapping.findForward("taskhistory");
        }
        // The session branch is reached when there is a session but no username. Storing the
        // resolved ids with the marker lets the next request that has a user read them back and
        // then clear them.
        if (session != null) {
            session.setAttribute("externalClick", "ShowDetailHistory");
            session.setAttribute("histActivityId", histActivityId);
            session.setAttribute("ProcessId", processKey);
        }
        return mapping.findForward("welcome");
    }

    /**
     * Public system parameters are mapped to DTOs, sorted by the DTOs' natural ordering and
     * serialized to JSON. The JSON is escaped for embedding in a JavaScript string, and any error
     * is rethrown unchanged.
     */
    private String getSystemParametersJson() throws Exception {
        try {
                List<SystemParameter> parameters = SpringContext.getBean(SystemParameterFinder.class).getPublicSystemParameters();
                List<SystemParameterDto> parametersDto = parameters.stream()
                        .map(param -> SystemParameterDto.create(param))
                        .sorted()
                        .collect(Collectors.toList());

                return StringEscapeUtils.escapeEcmaScript(mapper.writeValueAsString(parametersDto));

        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Carries the three values read inside the Shark transaction out of the lambda.
     */
    private record ProcessInfo(org.enhydra.shark.xpdl.elements.Package pack, String processDefId, String activityDefId) {
    }
}
