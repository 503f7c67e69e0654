/*
 * Opens a workflow activity for the mobile form and fills the request that the "task" view
 * renders. execute builds a context from the request and session, then runs proceed inside a Shark
 * transaction. proceed checks that the user may open the activity, accepts it if it is not yet
 * accepted, and collects process, activity and package metadata. Known refusals become a user
 * message and the "notask" forward; any other exception clears Shark caches, records a failed
 * audit and is rethrown. A static map shared by all threads marks activities being accepted, and
 * the finally block releases it.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.workflow.activities.ActivityStatus;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.struts.action.util.MessageType;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.form.service.SystemContextService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.ShaKey;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.activity.DelegatedActivityDto;
import com.valdador.pwfl.web.dto.activity.DelegatedActivityDtoConverter;
import com.valdador.pwfl.web.dto.administration.SystemParameterDto;
import com.valdador.pwfl.web.support.ActivityFormRequestHelper;
import com.valdador.pwfl.web.support.UserAgentUtils;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.activity.DelegatedActivity;
import com.valdador.pwfl.workflow.form.FormBuilderService;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.process.internal.InternalProcessService;
import com.valdador.pwfl.workflow.process.internal.exception.ActivitySuspended;
import com.valdador.pwfl.workflow.process.internal.exception.AlreadyAccepted;
import com.valdador.pwfl.workflow.process.internal.exception.AlreadyAcceptedOrAcceptingByAnotherUser;
import com.valdador.pwfl.workflow.process.internal.exception.AlreadyAcceptingByAnotherUser;
import com.valdador.pwfl.workflow.process.internal.exception.ProcessLockTimeoutException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class ProcessActivityMobileAction extends Action {

    /**
     * Static, so every instance and request shares one mapper; it is only used to serialise DTO
     * lists to JSON strings.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Maps an activity id to the username of the request that claimed it. Being static and in
     * memory, a claim is seen by all requests in this JVM only.
     */
    private static final ConcurrentHashMap<String, String> lockedActivities = new ConcurrentHashMap<>();

    /**
     * These beans are looked up when the action is created (by the web application's start, a restart's
     * included). The Spring context must therefore be available before the first use of this action.
     */
    private ShaKey processKeyGenerator = SpringContext.getBean(ShaKey.class);
    private FormBuilderService formBuilderService = SpringContext.getBean(FormBuilderService.class);
    private SystemParameterFinder systemParameterFinder = SpringContext.getBean(SystemParameterFinder.class);
    private TransactionWrapper transactionWrapper = SpringContext.getBean(TransactionWrapper.class);
    private InternalProcessService internalProcessService = SpringContext.getBean(InternalProcessService.class);
    private SystemContextService systemContextService = SpringContext.getBean(SystemContextService.class);
    private DelegatedActivityDtoConverter delegatedActivityDtoConverter = SpringContext.getBean(DelegatedActivityDtoConverter.class);
    private ActivityFormRequestHelper activityFormRequestHelper = SpringContext.getBean(ActivityFormRequestHelper.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession session = SessionUtils.getCurrentSession();
        ProcessActivityContext context = buildContext(request, session);
        // Audit builder
        Map<String, Object> auditParams = new HashMap<>();
        // The audit parameters are built before the transaction starts, so the failure audit below
        // also carries the process and activity ids.
        auditParams.put("processKey", context.getProcessId());
        auditParams.put("activityId", context.getActivityId());
        auditParams.putAll(UserAgentUtils.resolveUserAgentAuditParams(request));
        AuditBuilder audit = AuditBuilder.getInstance().type(AuditTypes.AUDIT_OPEN_ACTIVITY).params(auditParams);

        ProcessActivityResult result;
        try {
            // Refusal exceptions are caught inside the lambda and end in a normal return with the
            // "notask" forward. Only other exceptions reach the outer catch, so a refusal is never
            // audited as a failure here.
            result = transactionWrapper.doInSharkTransaction(transaction -> {
                Locale locale = context.getLocale();
                String username = context.getUsername();

                try {
                    return proceed(context, transaction);
                } catch (AlreadyAccepted ex) {
                    log.error("Zadanie jest już wykonane", ex);
                    setMessage(request, locale, username, "nie_moze_wykonac_tego_zadania_gdyz_zostalo_ono_juz_wykonane_lub_jest_aktualnie_wykonywane_przez_innego_uzytkownika");
                } catch (ActivitySuspended ex) {
                    log.error("Zadanie jest zawieszone", ex);
                    setMessage(request, locale, context.getUsername(), "nie_moze_wykonac_tego_zadania_gdyz_zadanie_jest_zawieszone");
                } catch (AlreadyAcceptedOrAcceptingByAnotherUser ex) {
                    log.error("Zadanie zostało wykonane lub jest wykonywane przez innego użytkownika", ex);
                    setMessage(request, locale, username, "nie_moze_wykonac_tego_zadania_gdyz_zostalo_ono_juz_wykonane_lub_jest_aktualnie_wykonywane_przez_innego_uzytkownika");
                } catch (AlreadyAcceptingByAnotherUser ex) {
                    log.error("Zadanie jest wykonywane przez innego użytkownika", ex);
                    setMessage(request, locale, username, "nie_moze_wykonac_tego_zadania_gdyz_wykonywane_jest_ono_przez_innego_uzytkownika");
                } catch (ProcessLockTimeoutException e) {
                    log.error("Zadanie jest obecnie wykorzystywane przez inną operację w systemie", e);
                    // Unlike the other refusals, this message has no user prefix from setMessage
                    // and is also marked as a warning.
                    request.setAttribute("message", MessageHelper.getMessage("Zadanie_jest_obecnie_wykorzystywane_przez_inna_operacje_w_systemie_Sprobuj_ponownie_pozniej", locale));
                    request.setAttribute("messageType", MessageType.WARNING);
                } catch (Exception exception) {
                    // Shark's caches for this transaction are cleared before the same exception is
                    // rethrown to the transaction wrapper.
                    if (transaction != null) {
                        Shark.getInstance().emptyCaches(transaction);
                    }
                    throw exception;
                } finally {
                    // Runs after success, refusal and failure alike. The claim is removed only
                    // when it is held under this username, so a request refused because another
                    // user holds the claim leaves that claim in place.
                    if (username.equals(lockedActivities.get(context.getActivityId()))) {
                        lockedActivities.remove(context.getActivityId());
                    }
                }

                // Reached only after one of the refusal catches above, since a successful proceed
                // returns earlier.
                return ProcessActivityResult.builder()
                        .forwardResult(mapping.findForward("notask"))
                        .build();
            });
        } catch (Exception ex) {
            // The failure audit is put on the request before rethrowing, so it is available to
            // whatever handles the exception.
            log.error(ex.getMessage(), ex);
            request.setAttribute("auditSuccess", false);
            request.setAttribute("audit", audit.buildFailure());
            throw ex;
        }

        // proceed's builder never sets a forward, so a non-null forward means a refusal was caught
        // and the task page is skipped.
        if (result.getForwardResult() != null) {
            return result.getForwardResult();
        }

        request.setAttribute("realusername", result.getRealUsername());
        request.setAttribute("taskusername", context.getUsername());
        request.setAttribute("originaltaskusername", session.getAttribute("originalusername"));
        request.setAttribute("message", result.getMessage());
        request.setAttribute("processId", result.getProcessId());
        request.setAttribute("activityId", result.getActivityId());
        // The right key is derived from the process id by the ShaKey bean.
        request.setAttribute("processRightKey", processKeyGenerator.get(result.getProcessId()));
        request.setAttribute("processDefId", result.getProcessDefId());
        request.setAttribute("activityDefId", result.getActivityDefId());
        request.setAttribute("processName", result.getProcessName());
        request.setAttribute("activityName", PackageTranslationHelper.getActivityName(result.getPackageId(),
                result.getProcessDefId(), result.getActivityDefId()));
        request.setAttribute("packageId", result.getPackageId());
        request.setAttribute("packageVersion", result.getPackageVersion());
        // The same key as the processRightKey attribute, computed again here for the form builder.
        String processRightKey = processKeyGenerator.get(result.getProcessId());
        // FORM_MOBILE selects the mobile form fragment. The form is built for the session user,
        // not the real name shown on the page.
        request.setAttribute("valdadorForm", formBuilderService.build(result.getProcessId(),
                result.getActivityId(), context.getUsername(), session.getId(), ActionUIFragment.FORM_MOBILE,
                processRightKey, context.getViewId(), context.getSource()));
        // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
        // gives false.
        request.setAttribute("devMode", Boolean.valueOf(request.getParameter("devMode")));
        // A missing redirect parameter becomes an empty string rather than null.
        request.setAttribute("redirect", StringUtils.defaultString(request.getParameter("redirect")));
        request.setAttribute("activeTab", "ShowWorkListAction.do");
        request.setAttribute("systemParameters", getSystemParametersJson());
        request.setAttribute("systemContext", systemContextService.buildSystemContextJson());
        // Either a JSON array of delegations or "{}" when there are none.
        request.setAttribute("activityDelegations", getActivityDelegationsJson(context.getActivityId(), context.getUsername()));
        // Passing request::setAttribute lets the helper write its time attributes straight into
        // this request.
        activityFormRequestHelper.setActivityTimes(request::setAttribute, result.getProcessId(), result.getActivityId());
        request.setAttribute("auditSuccess", true);
        request.setAttribute("audit", audit.buildSuccess());

        // Null when the parameter is absent; the value is passed to the view as given.
        String skin = request.getParameter("skinOverride");
        request.setAttribute("skinOverride", skin);

        return mapping.findForward("task");
    }

    /**
     * Runs inside the caller's Shark transaction and returns a result with no forward, which tells
     * execute to build the task page. SneakyThrows lets checked exceptions from the workflow calls
     * pass through undeclared, so execute's catch clauses still receive them. Exceptions from
     * checkIfCanOpen propagate the same way.
     */
    @SneakyThrows
    private ProcessActivityResult proceed(ProcessActivityContext context, SharkTransaction transaction) {
        
            WfAssignment currentAssignment = internalProcessService.checkIfCanOpen(
                    transaction, context.getUsername(), context.getProcessId(), context.getActivityId());
            
            String processId = context.getProcessId();
            String activityId = context.getActivityId();
            String username = context.getUsername();
                           
            WfActivity currentActivity = currentAssignment.activity(transaction);
            // Acceptance is attempted only when the assignment is not yet accepted. An already
            // accepted assignment goes straight to the ownership check below.
            if (!currentAssignment.get_accepted_status(transaction)) {                
                    try {
                        // Atomic claim on the activity: only the first request to reach this point
                        // for a given activityId records its username, and any later request gets
                        // AlreadyAcceptedOrAcceptingByAnotherUser until the first request's
                        // finally block releases it. The claim is taken before the state change and
                        // the accepted-time save, so a refused request changes nothing.
                        if (lockedActivities.putIfAbsent(activityId, username) != null) {
                            throw new AlreadyAcceptedOrAcceptingByAnotherUser();
                        }
                        // The state is changed only when it differs, ignoring case. For example,
                        // "open.not_running.not_started" is changed to "open.running", while
                        // "Open.Running" is left alone.
                        String activityState = currentActivity.state(transaction);
                        if (activityState.compareToIgnoreCase("open.running") != 0) {
                            currentActivity.change_state(transaction, "open.running");
                        }
                        DBManagement.SaveAcceptedTime(activityId, true);
                    } catch (Exception ex) {
                        if (ex instanceof AlreadyAcceptedOrAcceptingByAnotherUser) {
                            throw ex;
                        }
                        // This comparison is case-sensitive, unlike the one before the state
                        // change.
                        String activityState = currentActivity.state(transaction);
                        if (activityState.equals("open.running")) {
                            log.warn("Wystąpił błąd przy zmianie statusu:" + ex.getMessage() + "-" + ex.getLocalizedMessage());
                        } else {
                            log.error(ex.getMessage(), ex);
                        }
                        
                    }
            }
            // The accepted status is read again after the attempt above. If it is accepted, the
            // assignment is looked up again for this user. Null means no assignment of this user
            // remains, giving AlreadyAccepted; an assignment that is not among the user's work
            // items gives AlreadyAcceptingByAnotherUser.
            if (currentAssignment.get_accepted_status(transaction)) {                
                ExecutionAdministration executionAdministration = SharkUtils.createExecutionAdministration(username);
                WfResource userResource = executionAdministration.getResource(transaction, username);
                currentAssignment = SharkFunctions.GetWfAssignment(transaction, executionAdministration, processId, activityId, username);
                if (currentAssignment == null) {
                    throw new AlreadyAccepted();
                }
                if (!userResource.is_member_of_work_items(transaction, currentAssignment)) {
                    throw new AlreadyAcceptingByAnotherUser();
                }
            }
            // Get process and activity definition ids
            AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
            // Definition ids are resolved from the process and activity instance ids through the
            // admin interface.
            String processDefId = adminMisc.getProcessDefinitionId(transaction, processId);
            String activityDefId = adminMisc.getActivityDefinitionId(transaction, processId, activityId);
            // Get xpdl metadata
            org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessId(transaction, processId);
            
            // The message starts as the context's value and is replaced below when a stored status
            // exists for the activity.
            String message = context.getMessage();
            
            ActivityStatus activityStatus = ActivityStatusManagerExtended.getActivityCurrentStatus(processId, activityId);
            if (activityStatus != null) {
                // Unlike setMessage, no locale is passed for this lookup.
                message = MessageHelper.getOptionalMessage("ponowna_akceptacja_warn_msg");
            }

            // Get real username
            String realUsername = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(username);

            // An empty String array is passed as the second argument; only the process name is
            // used from the result.
            com.valdador.pwfl.workflow.process.Process process = ServiceFactory.getProcessService().getProcess(processId, new String[0]);

            // forwardResult is left unset, which is how execute tells this result apart from a
            // refusal.
            return ProcessActivityResult.builder()                    
                    .processId(processId)
                    .activityId(activityId)
                    .processDefId(processDefId)
                    .activityDefId(activityDefId)
                    .packageId(pack.getId())
                    .packageVersion(pack.getInternalVersion())
                    .realUsername(realUsername)
                    .message(message)
                    .processName(process.getName())
                    .build();
    }

    /**
     * The locale comes from Spring's thread-bound holder and the username from the "username"
     * session attribute. The ids are raw request parameters and are null when absent; nothing here
     * validates them.
     */
    private ProcessActivityContext buildContext(HttpServletRequest request, HttpSession session) {
        Locale locale = LocaleContextHolder.getLocale();
        String username = (String) session.getAttribute("username");
        String activityId = request.getParameter("activityId");
        String processId = request.getParameter("processId");

        return ProcessActivityContext.builder()
                .processId(processId)
                .activityId(activityId)
                .username(username)
                .locale(locale)
                .request(request)
                .session(session)
                .build();
    }

    /**
     * Builds "label: username text." from two optional message lookups. For example, with label L,
     * username u1 and text T, the attribute becomes "L: u1 T.". Any earlier message attribute is
     * overwritten.
     */
    private void setMessage(HttpServletRequest request, Locale locale, String username, String message) {
        String formattedMessage = String.format("%s: %s %s.",
                MessageHelper.getOptionalMessage("Uzytkownik", locale),
                username,
                MessageHelper.getOptionalMessage(message, locale));
        request.setAttribute("message", formattedMessage);
    }

    /**
     * Public system parameters are mapped to DTOs, sorted by the DTOs' natural order, then
     * serialised. escapeEcmaScript makes the JSON safe to place inside a JavaScript string literal
     * on the page.
     */
    @SneakyThrows
    private String getSystemParametersJson() {
        List<SystemParameter> parameters = systemParameterFinder.getPublicSystemParameters();
        List<SystemParameterDto> parametersDto = parameters.stream()
                .map(SystemParameterDto::create)
                .sorted()
                .collect(Collectors.toList());
        return StringEscapeUtils.escapeEcmaScript(mapper.writeValueAsString(parametersDto));
    }         

    /**
     * Returns "{}" when the activity has no delegations for the user, including when the service
     * returns null. Otherwise it returns a sorted JSON array of converted DTOs, escaped like the
     * system parameters.
     */
    @SneakyThrows
    private String getActivityDelegationsJson(String activityId, String userName) {
        List<DelegatedActivity> delegatedActs = ServiceFactory.getActivityService().getActivityDelegations(activityId, userName);

        // The double negation is true for a null or empty list, because CollectionUtils treats
        // null as empty.
        if (!CollectionUtils.isNotEmpty(delegatedActs)) return "{}";

        List<DelegatedActivityDto> delegatedActsDto = delegatedActs
                .stream()
                .map(delegatedActivityDtoConverter::convertToDto)
                .sorted()
                .collect(Collectors.toList());

        return StringEscapeUtils.escapeEcmaScript(mapper.writeValueAsString(delegatedActsDto));
    }
}
