/*
 * Opens a workflow activity for the session's user and prepares the request for the task view. The
 * activity and process ids come from the request, from fields set by an action that hands the
 * request on, or from the session. Some request parameters send the call straight on to the
 * history, search or work-list actions. Otherwise a Shark transaction checks the assignment and
 * accepts it, and a static map shared by every instance stops two requests in one JVM from
 * accepting the same activity at once. On success, request attributes and audit data are filled
 * and the call forwards to "task" or "taskbody"; a refusal forwards to "notask" with a message.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.workflow.activities.ActivityStatus;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.struts.action.util.MessageType;
import com.talrarex.struts.form.TaskBeanForm;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.form.service.SystemContextService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.shark.SharkContext;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.ShaKey;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.activity.DelegatedActivityDto;
import com.valdador.pwfl.web.dto.activity.DelegatedActivityDtoConverter;
import com.valdador.pwfl.web.dto.administration.SystemParameterDto;
import com.valdador.pwfl.web.support.ActivityFormRequestHelper;
import com.valdador.pwfl.web.support.UserAgentUtils;
import com.valdador.pwfl.workflow.activity.Activity;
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
import java.util.Optional;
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
import org.springframework.util.Assert;

/**
 * Blokady zadań dla użytkownika są trzymane w kontekście web.
 */
@Slf4j
public class ProcesActivityAction extends Action {

    /**
     * Set by a caller before execute when this action is reached from another action. When
     * non-empty, this value is used ahead of the request's activityId parameter.
     */
    public String initActivityId;
    /**
     * Used when the request has no processKey parameter, ahead of the session's processKey
     * attribute.
     */
    public String initProcessId;
    /**
     * A message key, not text: it is translated for the current locale, but only when the request
     * has no message parameter.
     */
    public String initMessage;

    /**
     * One mapper is shared by all instances; it is used here only to write DTO lists as JSON,
     * which Jackson supports across threads once the mapper is configured.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Mapa activityId -> nazwa użytkownika, który aktualnie akceptuje zadanie
     */
    private static final ConcurrentHashMap<String, String> lockedActivities = new ConcurrentHashMap<>();

    //Fields with dependencies
    private ShaKey processKeyGenerator = SpringContext.getBean(ShaKey.class);
    /**
     * Each field is looked up from the Spring context when the object is constructed, so an
     * instance can only be created after that context is up.
     */
    private FormBuilderService formBuilderService = SpringContext.getBean(FormBuilderService.class);
    private SystemParameterFinder systemParameterFinder = SpringContext.getBean(SystemParameterFinder.class);
    private TransactionWrapper transactionWrapper = SpringContext.getBean(TransactionWrapper.class);
    private SharkTransactionManager sharkTransactionManager = SpringContext.getBean(SharkTransactionManager.class);
    private DelegatedActivityDtoConverter delegatedActivityDtoConverter = SpringContext.getBean(DelegatedActivityDtoConverter.class);
    private InternalProcessService internalProcessService = SpringContext.getBean(InternalProcessService.class);
    private SystemContextService systemContextService = SpringContext.getBean(SystemContextService.class);
    private ActivityFormRequestHelper activityFormRequestHelper = SpringContext.getBean(ActivityFormRequestHelper.class);

    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form,
                final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        // Runs the whole request in a fresh Shark context with shorter timeouts. Any exception
        // that escapes, including one rethrown after the audit failure is recorded, ends as the
        // generic error message and the notask forward, not as a servlet error.
        return SharkContext.LOCAL.withNewContext(SharkContext.ofShorterTimeouts()).execute(sharkContext -> {
            try {
                return executeAction(mapping, form, request, response);
            } catch (Exception e) {
                log.error("An unexpected error occurred while trying to enter activity", e);

                final Locale locale = LocaleContextHolder.getLocale();
                request.setAttribute("message", MessageHelper.getMessage(
                        "Wystapil_nieoczekiwany_blad_przy_probie_wejscia_w_zadanie", locale));

                return forwardToNoTask(mapping);
            }
        });
    }

    /**
     * Order matters here: the context is built before the session is cleaned and before any
     * hand-off. Only then does the transactional part run, and rendering data is added only when
     * that part produced no forward.
     */
    private ActionForward executeAction(final ActionMapping mapping, final ActionForm form,
                final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        // No new session is created. The code below reads the session directly, so it expects a
        // logged-in session to exist; if it does not, the failure reaches execute's catch and ends
        // as notask.
        final HttpSession session = request.getSession(false);
        final ProcessActivityContext context = buildContext(request, session);

        final Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("processKey", context.getProcessId());
        auditParams.put("activityId", context.getActivityId());
        auditParams.putAll(UserAgentUtils.resolveUserAgentAuditParams(request));

        final AuditBuilder audit = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_OPEN_ACTIVITY)
                .params(auditParams);

        // Copies username and domain from the request only when the session had none. The context
        // built above keeps the value it read earlier, which is null in that case.
        resolveSessionUsername(request, session, context.getUsername());
        // Runs after buildContext, so ids that were only in the session are already captured for
        // this request before they may be cleared.
        resolveExternalClick(session);

        // A hand-off is decided before any transaction or lock is taken, so history, search and
        // work-list views never touch activity acceptance.
        final Optional<ActionForward> preForward = getPreForward(request, mapping, response, context.getActivityId(), context.getProcessId(), form);

        if (preForward.isPresent()) {
            return preForward.get();
        }

        final ProcessActivityResult result;

        try {
            // Expected refusals are turned into a message inside the lambda, which then returns a
            // result holding only the notask forward, so they do not count as a failure. Any other
            // exception empties Shark's caches and is rethrown, which records a failed audit
            // below.
            result = transactionWrapper.doInSharkTransaction((SharkTransaction transaction) -> {
                final Locale locale = context.getLocale();
                final String username = context.getUsername();

                try {
                    return proceed(context, transaction);
                } catch (final AlreadyAccepted ex) {
                    log.info("Zadanie jest już wykonane");
                    setMessage(request, locale,  username, "nie_moze_wykonac_tego_zadania_gdyz_zostalo_ono_juz_wykonane_lub_jest_aktualnie_wykonywane_przez_innego_uzytkownika");
                } catch (final ActivitySuspended ex) {
                    log.info("Zadanie jest zawieszone");
                    setMessage(request, locale, context.getUsername(), "nie_moze_wykonac_tego_zadania_gdyz_zadanie_jest_zawieszone");
                } catch (final AlreadyAcceptedOrAcceptingByAnotherUser ex) {
                    log.info("Zadanie zostało wykonane lub jest wykonywane przez innego użytkownika");
                    setMessage(request, locale, username, "nie_moze_wykonac_tego_zadania_gdyz_zostalo_ono_juz_wykonane_lub_jest_aktualnie_wykonywane_przez_innego_uzytkownika");
                } catch (final AlreadyAcceptingByAnotherUser ex) {
                    log.info("Zadanie jest wykonywane przez innego użytkownika");
                    setMessage(request, locale, username, "nie_moze_wykonac_tego_zadania_gdyz_wykonywane_jest_ono_przez_innego_uzytkownika");
                } catch (final ProcessLockTimeoutException e) {
                    log.error("Zadanie jest obecnie wykorzystywane przez inną operację w systemie", e);

                    request.setAttribute("message", MessageHelper.getMessage(
                            "Zadanie_jest_obecnie_wykorzystywane_przez_inna_operacje_w_systemie_Sprobuj_ponownie_pozniej", locale));
                    request.setAttribute("messageType", MessageType.WARNING);
                } catch (Exception exception) {
                    if (transaction != null) {
                        Shark.getInstance().emptyCaches(transaction);
                    }
                    throw exception;
                } finally {
                    // Releases the lock only when this user owns it. A request refused because
                    // another user holds the lock therefore leaves that user's lock in place. This
                    // also runs when proceed took no lock.
                    if (username.equals(lockedActivities.get(context.getActivityId()))) {
                        lockedActivities.remove(context.getActivityId());
                    }
                }

                return ProcessActivityResult.builder().
                        forwardResult(forwardToNoTask(mapping)).
                        build();
            });
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            request.setAttribute("auditSuccess", false);
            request.setAttribute("audit", audit.buildFailure());
            throw ex;
        }

        // A non-null forward means a handled refusal. Rendering data and the audit attributes are
        // then skipped, and only the message set in the catch blocks reaches the view.
        if (result.getForwardResult() != null) {
            return result.getForwardResult();
        }
        request.setAttribute("realusername", result.getRealUsername());
        request.setAttribute("taskusername", context.getUsername());
        request.setAttribute("originaltaskusername", session.getAttribute("originalusername"));

        // General purpose attributes required for rendering task view
        request.setAttribute("message", result.getMessage());
        request.setAttribute("processId", result.getProcessId());
        request.setAttribute("activityId", result.getActivityId());
        // The key is derived from the process id and is handed to the view and to the form
        // builder, so both use the same value.
        final String processRightKey = processKeyGenerator.get(result.getProcessId());
        request.setAttribute("processRightKey", processRightKey);
        request.setAttribute("processDefId", result.getProcessDefId());
        request.setAttribute("activityDefId", result.getActivityDefId());
        request.setAttribute("processName", result.getProcessName());
        request.setAttribute("activityName", PackageTranslationHelper.getActivityName(result.getPackageId(), result.getProcessDefId(), result.getActivityDefId()));
        request.setAttribute("packageId", result.getPackageId());
        request.setAttribute("packageVersion", result.getPackageVersion());
        // The form is built after the transaction has returned, for the session user and session
        // id, with the optional view id and acceptance source taken from the request.
        request.setAttribute("valdadorForm", formBuilderService.build(result.getProcessId(), result.getActivityId(),
                context.getUsername(), session.getId(), ActionUIFragment.FORM, processRightKey, context.getViewId(), context.getSource()));
        // Boolean.valueOf gives false for a missing or non-"true" parameter, so devMode is on only
        // for "true", in any letter case.
        request.setAttribute("devMode", Boolean.valueOf(request.getParameter("devMode")));
        request.setAttribute("redirect", StringUtils.defaultString(request.getParameter("redirect")));
        request.setAttribute("activeTab", "ShowWorkListAction.do");
        request.setAttribute("systemParameters", getSystemParametersJson());
        request.setAttribute("systemContext", systemContextService.buildSystemContextJson());
        // Delegations are looked up for the context's activity and user. The result is "{}" when
        // there are none; otherwise it is a sorted JSON array.
        request.setAttribute("activityDelegations", getActivityDelegationsJson(context.getActivityId(), context.getUsername()));
        activityFormRequestHelper.setActivityTimes(request::setAttribute, result.getProcessId(), result.getActivityId());
        request.setAttribute("auditSuccess", true);
        request.setAttribute("audit", audit.buildSuccess());

        // "cal=true" selects the body-only view. Any other value, or no value, gives the full task
        // page.
        if (Boolean.valueOf(request.getParameter("cal"))) {
            return forwardToTaskBody(mapping);
        }
        return forwardToTask(mapping);
    }

    /**
     * SneakyThrows lets the checked workflow exceptions leave without a throws clause, so the
     * catch blocks in executeAction can match them by type.
     */
    @SneakyThrows
    private ProcessActivityResult proceed(final ProcessActivityContext context, final SharkTransaction transaction) {
        log.debug(String.format("Start checking if activity [%s] can be open", context.getActivityId()));
        // May throw one of the refusal exceptions handled in executeAction. When it succeeds it
        // returns the assignment that the steps below work on.
        WfAssignment currentAssignment = internalProcessService.checkIfCanOpen(transaction,
                context.getUsername(), context.getProcessId(), context.getActivityId());
        log.debug(String.format("Finish checking if activity [%s] can be open", context.getActivityId()));

        final HttpSession session = context.getSession();
        final String processId = context.getProcessId();
        final String activityId = context.getActivityId();
        final String username = context.getUsername();
        // Stored in the session so that a later request without ids reopens the same activity
        // through the session fallbacks in resolveActivityId and resolveProcessId.
        session.setAttribute("activityId", activityId);
        session.setAttribute("processKey", processId);

        WfActivity currentActivity = currentAssignment.activity(transaction);
        // Guards against an activity id paired with another process's key. The resulting
        // IllegalArgumentException is not one of the handled refusals, so it takes the
        // unexpected-error path.
        Assert.isTrue(FinderFactory.getProcessFinder().findProcessIdByActivityId(activityId).equals(processId),
                "Activity " + activityId + " does not belong to process " + processId);
        // Only an assignment nobody has accepted yet gets the lock, the state change and the saved
        // acceptance time.
        if (!currentAssignment.get_accepted_status(transaction)) {//zadanie nie jest zaakceptowane

            try {
                // putIfAbsent is atomic: a non-null return means the id was already held. That
                // counts as a refusal even when the holder is the same user in another request.
                if (lockedActivities.putIfAbsent(activityId, username) != null) {
                    // Another thread has already locked this activity
                    throw new AlreadyAcceptedOrAcceptingByAnotherUser();
                }
                // The state is changed only when it is not already open.running, ignoring letter
                // case, so re-entering a running activity leaves its state alone.
                String activityState = currentActivity.state(transaction);
                if (activityState.compareToIgnoreCase("open.running") != 0) {
                    log.debug(String.format("Start changing state of activity [%s] to open.running", activityId));
                    currentActivity.change_state(transaction, "open.running");
                    log.debug(String.format("Finish changing state of activity [%s] to open.running", activityId));
                }

                // store acceptance date
                DBManagement.SaveAcceptedTime(activityId, true);
            } catch (Exception ex) {

                // The lock refusal must reach executeAction. Every other failure in this block is
                // swallowed, and processing continues with the assignment as it now stands.
                if (ex instanceof AlreadyAcceptedOrAcceptingByAnotherUser) {
                    throw ex;
                }

                // A failure after the state already reached open.running is logged only as a
                // warning; any other state is logged as an error with its stack trace.
                String currentState = currentActivity.state(transaction);
                if (currentState.equals("open.running")) {
                    log.warn("Wystąpił błąd przy zmianie statusu:" + ex.getMessage() + "-" + ex.getLocalizedMessage());
                } else {
                    log.error(ex.getMessage(), ex);
                }
            }
        }

        // Re-read after the acceptance step: an assignment accepted now, or earlier, must be held
        // by this user. A null assignment for this user gives AlreadyAccepted. An assignment
        // outside the user's work items gives AlreadyAcceptingByAnotherUser.
        if (currentAssignment.get_accepted_status(transaction)) {//jesli jest zaakceptowane

            ExecutionAdministration eaAdmin = SharkUtils.createExecutionAdministration(username);
            WfResource wfResource = eaAdmin.getResource(transaction, username);

            currentAssignment = SharkFunctions.GetWfAssignment(transaction, eaAdmin, processId, activityId, username);

            if (currentAssignment == null) {
                throw new AlreadyAccepted();
            }
            // Now check if activity is accepted by this user
            if (!wfResource.is_member_of_work_items(transaction, currentAssignment)) {
                // This user has no permission to change status of this activity.
                throw new AlreadyAcceptingByAnotherUser();
            }
        }

        // Definition ids and the XPDL package are read in the same transaction. The view uses them
        // to translate the activity name and to show the package version.
        final AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
        final String processDefId = adminMisc.getProcessDefinitionId(transaction, processId);
        final String activityDefId = adminMisc.getActivityDefinitionId(transaction, processId, activityId);
        final org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessId(transaction, processId);

        String message = context.getMessage();
        // When a status record already exists for this activity, any incoming message is replaced
        // by the re-acceptance warning. It is looked up with getOptionalMessage and no locale.
        final ActivityStatus activityStatus = ActivityStatusManagerExtended.getActivityCurrentStatus(processId, activityId);
        if (activityStatus != null) {
            message = MessageHelper.getOptionalMessage("ponowna_akceptacja_warn_msg");
        }

        // The real name is read through the user transaction from the transaction manager, not
        // through the transaction passed in.
        final String realUsername = Shark.getInstance().getAdminInterface().getUserGroupAdministration().
                getUserRealName(sharkTransactionManager.getUserTransaction(), username);

        final com.valdador.pwfl.workflow.process.Process process = ServiceFactory.getProcessService().getProcess(processId);

        return ProcessActivityResult.builder().
                processId(processId).
                activityId(activityId).
                processDefId(processDefId).
                activityDefId(activityDefId).
                packageId(pack.getId()).
                packageVersion(pack.getInternalVersion()).
                realUsername(realUsername).
                message(message).
                processName(process.getName()).
                build();
    }

    /**
     * Collects everything the request needs into one immutable context. The session, locale and
     * username are read once here and reused by the transactional code.
     */
    private ProcessActivityContext buildContext(final HttpServletRequest request, final HttpSession session) {

        final Locale locale = LocaleContextHolder.getLocale();
        // May be null when the user arrived without a session login; resolveSessionUsername fills
        // the session later, but not this context.
        final String username = (String) session.getAttribute("username");

        String message = resolveMessage(request, locale);
        String activityId = resolveActivityId(request, session);
        String processId =  resolveProcessId(request, session);
        final Long viewId = resolveViewId(request);
        final String source = resolveSource(request);

        return ProcessActivityContext.builder().
                processId(processId).
                activityId(activityId).
                username(username).
                locale(locale).
                message(message).
                request(request).
                session(session).
                viewId(viewId).
                source(source).
                build();
    }

    /**
     * Clears the stored activity and process only when the session marks an external click as
     * "ProcesActivity", ignoring letter case. This keeps a later request from reusing ids meant
     * for that one click.
     */
    private void resolveExternalClick(final HttpSession session) {
        final String externalClick = (String) session.getAttribute("externalClick");
        if (externalClick != null && externalClick.compareToIgnoreCase("ProcesActivity") == 0) {
            session.setAttribute("externalClick", null);
            session.setAttribute("activityId", null);
            session.setAttribute("processKey", null);
        }
    }

    /**
     * procTaskType closeTask or futureTask leads to search when procName is "procname", and to
     * history otherwise. Otherwise, procName "procname" alone leads to the work list. For example,
     * procTaskType=futureTask with procName=x goes to history for the resolved ids.
     */
    private Optional<ActionForward> getPreForward(final HttpServletRequest request,
                final ActionMapping mapping, final HttpServletResponse response, final String activityId,
                final String processId, final ActionForm form) throws Exception {
        final String processTaskType = request.getParameter("procTaskType");
        final String processName = request.getParameter("procName");

        if (processTaskType != null
                && (processTaskType.compareToIgnoreCase("closeTask") == 0
                        || processTaskType.compareToIgnoreCase("futureTask") == 0)) {
            if (StringUtils.equalsIgnoreCase(processName, "procname")) {
                return Optional.of(goToSearch(mapping, request, response));
            }

            return Optional.of(goToHistory(mapping, form, request, response, activityId, processId));
        }
        if (processName != null && processName.compareToIgnoreCase("procname") == 0) {
            return Optional.of(goToWorkList(mapping, form, request, response));
        }
        return Optional.empty();
    }

    private ActionForward forwardToTask(final ActionMapping mapping) {
        return mapping.findForward("task");
    }

    private ActionForward forwardToTaskBody(final ActionMapping mapping) {
        return mapping.findForward("taskbody");
    }

    /**
     * Builds "<user label>: <username> <reason>." from two message keys. For example, username
     * "u1" with the suspended key gives the translated label, ": u1 ", the translated reason and a
     * final full stop.
     */
    private void setMessage(final HttpServletRequest request, final Locale locale, final String username, final String message) {
        final String formattedMessage = String.format("%s: %s %s.",
                MessageHelper.getOptionalMessage("Uzytkownik", locale), username,
                MessageHelper.getOptionalMessage(message, locale)
        );

        request.setAttribute("message", formattedMessage);
    }

    private ActionForward forwardToNoTask(final ActionMapping mapping) {
        return mapping.findForward("notask");
    }

    /**
     * Runs the other action in this same request and returns its forward in place of this action's
     * forward.
     */
    private ActionForward goToWorkList(final ActionMapping mapping, final ActionForm form,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        log.debug("Forward to showWorkListAction");
        final ShowWorkListAction showWorkListAction = new ShowWorkListAction();
        return showWorkListAction.execute(mapping, form, request, response);
    }

    private ActionForward goToSearch(final ActionMapping mapping,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        log.debug("Forward to SearchTaskAction");
        final TaskBeanForm taskSearchBeanForm = new TaskBeanForm();
        final SearchTaskAction searchTaskAction = new SearchTaskAction();
        return searchTaskAction.execute(mapping, taskSearchBeanForm, request, response);
    }

    private ActionForward goToHistory(final ActionMapping mapping, final ActionForm form,
            final HttpServletRequest request, final HttpServletResponse response, final String activityId,
            final String processId) throws Exception {
        log.debug("Forward to ShowDetailHistoryAction");
        // The history action reads its ids from these fields, not from the request, so the
        // resolved ids are copied onto it before execute.
        final ShowDetailHistoryAction showDetailHistoryAction = new ShowDetailHistoryAction();
        showDetailHistoryAction.m_histActivityId = activityId;
        showDetailHistoryAction.m_processKey = processId;
        return showDetailHistoryAction.execute(mapping, form, request, response);
    }

    /*Helpers*/
    private String resolveMessage(final HttpServletRequest request, final Locale locale) {
        // A message parameter that is present, even an empty one, wins over initMessage, because
        // only null triggers the fallback.
        String message = request.getParameter("message");
        if (message == null && StringUtils.isNotBlank(initMessage)) {
            message = MessageHelper.getOptionalMessage(initMessage, locale);
        }
        return message;
    }

    private String resolveProcessId(final HttpServletRequest request, final HttpSession session) {
        // Order of precedence: request parameter, then initProcessId when non-empty, then the
        // session attribute; the result can still be null.
        String processKey = request.getParameter("processKey");
        if (processKey == null) {
            if (StringUtils.isNotEmpty(initProcessId)) {
                processKey = initProcessId;
            } else {
                processKey = (String) session.getAttribute("processKey");
            }
        }
        return processKey;
    }

    private Long resolveViewId(final HttpServletRequest request) {
        final String stringViewId = request.getParameter("viewId");
        // A non-numeric value makes parseLong throw NumberFormatException, which ends as the
        // generic error and the notask forward.
        if (StringUtils.isNotEmpty(stringViewId)) {
            return Long.parseLong(stringViewId);
        }
        return null;
    }

    private String resolveSource(final HttpServletRequest request) {
        String acceptanceSource = request.getParameter("acceptanceSource");
        // Blank or whitespace-only values become null, so the form builder sees either real text
        // or nothing.
        return StringUtils.isNotBlank(acceptanceSource) ? acceptanceSource : null;
    }

    private String resolveActivityId(final HttpServletRequest request, final HttpSession session) {
        // the activity an action that handed this request on chose (AcceptActivityAction's next one) goes before the request's own
        String activityId = StringUtils.isNotEmpty(initActivityId) ? initActivityId : request.getParameter("activityId");
        // lastOpenActivity=true is used only when neither initActivityId nor the request gave an
        // id. In that case the session is never consulted, and the result is null when the process
        // has no open activity.
        final boolean lastActivityToRun = "true".equals(request.getParameter("lastOpenActivity"));
        if (activityId == null && lastActivityToRun) {
            final Activity lastOpenActivity = FinderFactory.getActivityFinder().findLastOpenActivity(resolveProcessId(request, session));
            return lastOpenActivity != null ? lastOpenActivity.getActivityId() : null;
        } else if (activityId == null) {
            // The session fallback applies only when lastOpenActivity is not "true".
            activityId = (String) session.getAttribute("activityId");
        }
        return activityId;
    }

    private void resolveSessionUsername(final HttpServletRequest request, final HttpSession session,
            final String username) {
        // Only an empty session username is filled; an existing one is never overwritten by
        // request parameters.
        if (username == null) {
            session.setAttribute("username", request.getParameter("username"));
            session.setAttribute("domain", request.getParameter("domain"));
        }
    }

    @SneakyThrows
    private String getSystemParametersJson() {
        // Only public parameters are exposed. They are sorted by the DTO's natural order, and the
        // JSON is escaped for ECMAScript so it can be embedded in a script string literal.
        final List<SystemParameter> parameters = systemParameterFinder.getPublicSystemParameters();
        final List<SystemParameterDto> parametersDto = parameters.stream()
                .map(SystemParameterDto::create)
                .sorted()
                .collect(Collectors.toList());
        return StringEscapeUtils.escapeEcmaScript(mapper.writeValueAsString(parametersDto));
    }

    @SneakyThrows
    private String getActivityDelegationsJson(final String activityId, final String userName) {
        final List<DelegatedActivity> delegatedActs = ServiceFactory.getActivityService().getActivityDelegations(activityId, userName);
        // A null or empty list gives the literal "{}", an object, while a non-empty list gives an
        // escaped JSON array, so the view must accept both shapes.
        if (!CollectionUtils.isNotEmpty(delegatedActs)) {
            return "{}";
        }

        final List<DelegatedActivityDto> delegatedActsDto = delegatedActs.stream()
                .map(delegatedActivityDtoConverter::convertToDto)
                .sorted()
                .collect(Collectors.toList());

        return StringEscapeUtils.escapeEcmaScript(mapper.writeValueAsString(delegatedActsDto));
    }
}
