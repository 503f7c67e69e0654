/*
 * Runs bulk operations picked from advanced process search results: aborting or deleting
 * processes, and suspending, resuming or accepting activities. It also decides whether group
 * acceptance can be offered and which buttons to show. Each bulk method loops over the chosen
 * items and writes one audit entry per item through ManualAuditBuilder. Once the loop ends, each
 * bulk method makes a single reindexing call with the ids it touched. The acceptance checks take
 * the activity name and process definition from the search model, compare them with the workflow
 * definition, and read button colours and icons from the activity's form template file.
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.ActionButtons;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.workflowData.ActivityData;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.form.service.FormTemplateService;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.ItemStyles;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.Sneaky;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.view.dto.ViewDto;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;
import com.valdador.pwfl.web.controller.api.workflow.search.cache.SearchResultMeta;
import com.valdador.pwfl.web.dto.workflow.search.AcceptanceButtonDto;
import com.valdador.pwfl.web.dto.workflow.search.GroupAcceptanceButtons;
import com.valdador.pwfl.web.dto.workflow.search.GroupAcceptanceContextDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.search.model.ValueSearchModelDto;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.exception.ActivityAlreadyCompletedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsNotSuspendedException;
import com.valdador.pwfl.workflow.activity.indexer.ActivityIndexingService;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.exception.FailedBulkProcessDeleteException;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring service whose only fields are injected collaborators, so every call keeps its counters,
 * audit maps and id lists in locals and calls share no mutable state.
 */
@Slf4j
@Service
public class AdvanceProcessSearchGroupOperationsHelper {
    @Autowired
    private ProcessService processService;
    @Autowired
    private ActivityService activityService;
    @Autowired
    private ViewService viewService;
    @Autowired
    private MessageHelperBean messageHelper;
    @Autowired
    private ActivityIndexingService activityIndexingService;
    @Autowired
    private FormTemplateService formTemplateService;

    /**
     * Walks the ids in set iteration order and checks the cancellation handler before each one,
     * stopping at the first positive check. Each id is recorded as attempted before its process is
     * loaded, and the count holds only processes whose abort call returned. Example: with 5 ids
     * and cancellation seen before the 4th, the result carries total 5, attempted 3, succeeded at
     * most 3, cancelled true.
     */
    @Transactional
    public BulkProcessOperationResult abortProcesses(Set<String> processIds, String userName, String operationSource, BulkProcessOperationCancellationHandler cancellationHandler) {
        long abortedProcessesCount = 0;
        List<String> attemptedProcessIds = new ArrayList<>(); // Procesy, dla ktorych podjeto probe anulowania; przekazywane do indeksacji elastic
        boolean cancelled = false;
        for (String processId : processIds) {
            if (!cancellationHandler.isCancelled()) {
                attemptedProcessIds.add(processId);
                // Loading and audit-parameter building sit outside the try below, so any exception
                // from them leaves the method before the search index is updated.
                Process process = processService.getProcess(processId, new String[]{"processDefinition"});
                Map<String, Object> params = buildAbortOrDeleteProcessAuditParams(processId, process, operationSource);
                try {
                    log.info("Aborting process:" + processId);
                    // Only processes whose state text starts with "open" are aborted; any other
                    // state is turned into a ServiceException so it takes the same failed-audit
                    // path as a refused abort.
                    if (!process.getState().getStateText().startsWith("open")) {
                        log.info("Nie można anulować procesu który nie został uruchomiony.");
                        throw new ServiceException(messageHelper.getMessage("Nie_mozna_anulowac_procesu_ktory_nie_zostal_uruchomiony"));
                    }
                    processService.abort(processId, true);
                    ++abortedProcessesCount;
                    // The success audit is written only after abort returns and the counter is
                    // raised; a failure logs the same parameters with success false.
                    buildAudit(AuditTypes.AUDIT_ABORT_PROCESS, true, params, userName).log();
                } catch (ServiceException e) {
                    log.error(e.getMessage());
                    buildAudit(AuditTypes.AUDIT_ABORT_PROCESS, false, params, userName).log();
                }
            } else {
                cancelled = true;
                log.info("Grupowe anulowanie procesów przerwane. Przetworzono {} z {}", attemptedProcessIds.size(), processIds.size());
                break;
            }
        }
        // A cancellation that arrives after the last item still marks the result as cancelled.
        // Example: all 5 ids processed and then the handler flips gives attempted 5 and cancelled
        // true.
        if (cancellationHandler.isCancelled()) {
            cancelled = true;
        }
        // Every attempted id is passed on, including ids whose abort failed, so the index also
        // sees processes that stayed open.
        processService.abortGroupInElastic(new ArrayList<>(attemptedProcessIds));
        return new BulkProcessOperationResult(processIds.size(), abortedProcessesCount, cancelled, attemptedProcessIds);
    }

    /**
     * Deletes one process per call so that one failure doesn't stop the rest. Audits are held per
     * process id and logged only after the loop, because a delete failure must be able to turn an
     * audit built as successful into a failed one. Cancellation is handled as in abortProcesses.
     */
    @Transactional
    public BulkProcessOperationResult deleteProcesses(Set<String> processIds, String userName, String operationSource, BulkProcessOperationCancellationHandler cancellationHandler) {
        Map<String, AuditWrapper> audits = new HashMap<>(); // Mapa kolekcji audytów procesów - Key -> id procesu, Value -> audyt
        List<String> failedDeleteAttempts = new ArrayList<>(); // Lista procesów, których nie udało się usunąć przy bulk api delete
        List<String> attemptedProcessIds = new ArrayList<>();
        boolean cancelled = false;
        long deletedProcessesCount = 0;
        for (String processId : processIds) {
            if (!cancellationHandler.isCancelled()) {
                attemptedProcessIds.add(processId);
                try {
                    Process process = processService.getProcess(processId, new String[]{"processDefinition"});
                    Map<String, Object> params = buildAbortOrDeleteProcessAuditParams(processId, process, operationSource);
                    log.info("Delete process:" + processId);
                    // The audit is first built as successful; the loop after the main loop
                    // downgrades it if the delete below fails.
                    audits.put(processId, buildAudit(AuditTypes.AUDIT_DELETE_PROCESS, true, params, userName));
                } catch (Exception e) {
                    log.error("Błąd podczas tworzenia audytu");
                    Map<String, Object> params = ImmutableMap.of(
                            "ProcessId", processId,
                            "operation_source", operationSource,
                            "is_group_operation", "Tak"
                    );
                    audits.put(processId, buildAudit(AuditTypes.AUDIT_DELETE_PROCESS, false, params, userName));
                }
                try {
                    // Only FailedBulkProcessDeleteException is caught; any other exception leaves
                    // the method before any stored audit is logged.
                    processService.deleteProcesses(Collections.singletonList(processId));
                    deletedProcessesCount++;
                } catch (FailedBulkProcessDeleteException e) {
                    failedDeleteAttempts.add(processId);
                }
            } else {
                cancelled = true;
                log.info("Grupowe usuwanie procesów przerwane. Przetworzono {} z {}", attemptedProcessIds.size(), processIds.size());
                break;
            }
        }
        if (cancellationHandler.isCancelled()) {
            cancelled = true;
        }
        // Audits come out in HashMap order, not processing order. Example: ids A and B where B's
        // delete throws FailedBulkProcessDeleteException logs A as successful and B as failed.
        audits.forEach((processId, audit) -> {
            if (failedDeleteAttempts.contains(processId)) {
                audit.setAuditSuccess(false);
            }
            audit.log();
        });
        return new BulkProcessOperationResult(processIds.size(), deletedProcessesCount, cancelled, attemptedProcessIds);
    }
    
    /**
     * Has no cancellation handler and returns only the count of suspended activities. Each item
     * gets a fresh audit builder whose start time is taken before the activity is loaded. Expected
     * refusals are audited and skipped. Any other exception is audited with parameters taken from
     * the search metadata and then rethrown, which ends the loop and skips reindexing.
     */
    @Transactional
    public long suspendActivities(Set<SearchResultMeta> searchResultMetas, String userName, String operationSource) {
        long suspendedActivitiesCount = 0;
        for (SearchResultMeta searchResultMeta : searchResultMetas) {
            ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance().type(AuditTypes.AUDIT_SUSPEND_ACTIVITY);
            auditBuilder.username(userName);
            auditBuilder.started(new Date());

            try {
                String processId = searchResultMeta.getProcessId();
                String activityId = searchResultMeta.getActivityId();
                // The "process" association is requested because the audit parameters read the
                // activity's process and its definition.
                Activity activity = activityService.getActivity(processId, activityId, new String[]{"process"});

                Map<String, Object> params = buildSuspendOrResumeActivitiesAuditParams(activity, operationSource);
                auditBuilder.params(params);

                try {
                    log.info("Suspending activity:" + processId);
                    // Any state text starting with "open" passes, which also covers the
                    // open.not_running.suspended state; closed activities are refused through a
                    // ServiceException.
                    if (!activity.getState().getStateText().startsWith("open")) {
                        log.info("Nie można zawiesić zadania które nie zostało uruchomione lub się zakończyło.");
                        throw new ServiceException(messageHelper.getMessage("Nie_mozna_zawiesic_zadania_ktore_nie_jest_uruchomione_lub_sie_zakonczylo"));
                    }
                    activityService.suspendActivity(activityId, processId, true);
                    ++suspendedActivitiesCount;
                    // The builder already holds the type, user, start time and parameters, so only
                    // the success flag is set before it is built and logged.
                    auditBuilder.success(true).build().log();
                } catch (ServiceException | ActivityAlreadyCompletedException e) {
                    auditBuilder.success(false).build().log();
                    log.error(e.getMessage());
                }
            } catch (Exception e) {
                log.error("Błąd podczas tworzenia audytu");
                // Parameters come straight from the metadata, because the activity or its process
                // may be the thing that failed to load.
                Map<String, Object> params = buildFailedActivityParams(searchResultMeta, operationSource);
                auditBuilder.params(params).success(false).build().log();
                throw e;
            }
        }
        // Reindexes every requested activity grouped by process, whether or not its suspension
        // succeeded.
        activityIndexingService.indexSync(getActivitiesToIndexMap(searchResultMetas), true);
        return suspendedActivitiesCount;
    }

    /**
     * Mirrors suspendActivities, but the state check is narrower and activities are loaded without
     * naming the "process" association.
     */
    @Transactional
    public long resumeActivities(Set<SearchResultMeta> searchResultMetas, String userName, String operationSource) {
        long resumedActivitiesCount = 0;
        for (SearchResultMeta searchResultMeta : searchResultMetas) {
            ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance().type(AuditTypes.AUDIT_RESUME_ACTIVITY);
            auditBuilder.username(userName);
            auditBuilder.started(new Date());
            try {
                String processId = searchResultMeta.getProcessId();
                String activityId = searchResultMeta.getActivityId();
                Activity activity = activityService.getActivity(processId, activityId);

                Map<String, Object> params = buildSuspendOrResumeActivitiesAuditParams(activity, operationSource);
                auditBuilder.params(params);

                try {
                    log.info("Resuming activity:" + processId);
                    // Only activities whose state text starts with open.not_running.suspended are
                    // resumed; running or closed activities are refused and audited as failed.
                    if (!activity.getState().getStateText().startsWith("open.not_running.suspended")) {
                        log.info("Nie można przywrocic zadania który nie jest zawieszone");
                        throw new ServiceException(messageHelper.getMessage("Nie_mozna_przywrocic_zadania_ktore_nie_jest_zawieszone"));
                    }
                    activityService.resumeActivity(activityId, processId, true);
                    auditBuilder.success(true).build().log();
                    ++resumedActivitiesCount;
                } catch (ServiceException | ActivityIsNotSuspendedException e) {
                    auditBuilder.success(false).build().log();
                    log.error(e.getMessage());
                }
            } catch (Exception e) {
                log.error("Błąd podczas tworzenia audytu");
                Map<String, Object> params = buildFailedActivityParams(searchResultMeta, operationSource);
                auditBuilder.params(params).success(false).build().log();
                throw e;
            }
        }
        activityIndexingService.indexSync(getActivitiesToIndexMap(searchResultMetas), true);
        return resumedActivitiesCount;
    }

    /**
     * Groups activity ids by their process id for the indexer. Example: (P1,A1), (P1,A2), (P2,A3)
     * gives {P1:[A1,A2], P2:[A3]}. Order within each list follows the set's iteration order.
     */
    private Map<String, List<String>> getActivitiesToIndexMap(Set<SearchResultMeta> searchResultMetas) {
        return searchResultMetas.stream().collect(Collectors.groupingBy(SearchResultMeta::getProcessId, Collectors.mapping(SearchResultMeta::getActivityId, Collectors.toList())));
    }

    /**
     * Needs a process loaded with its processDefinition, as both callers request, because the
     * package id is looked up from the definition id. The map holds the process id, package, raw
     * name, definition id, source and the group-operation flag.
     */
    private Map<String, Object> buildAbortOrDeleteProcessAuditParams(String processId, Process process, String operationSource) {
        Map<String, Object> params = new HashMap<>();
        String processDefinitionId = process.getProcessDefinition().getProcessDefinitionId();
        String processName = process.getRawName();
        String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefinitionId);
        params.put("ProcessId", processId);
        params.put("package_name", packageId);
        params.put("process_name", processName);
        params.put("processDefId", processDefinitionId);
        params.put("operation_source", operationSource);
        params.put("is_group_operation", "Tak");
        return params;
    }

    /**
     * Reads the process through the activity. Unlike the process variant, it stores the activity
     * id instead of the process name and definition id.
     */
    private Map<String, Object> buildSuspendOrResumeActivitiesAuditParams(Activity activity, String operationSource) {
        Map<String, Object> params = new HashMap<>();
        Process process = activity.getProcess();
        String processDefinitionId = process.getProcessDefinition().getProcessDefinitionId();
        String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefinitionId);
        params.put("ProcessId", process.getProcessId());
        params.put("package_name", packageId);
        params.put("operation_source", operationSource);
        params.put("is_group_operation", "Tak");
        params.put("ActivityId", activity.getActivityId());
        return params;
    }

    /**
     * Uses only values already held in the metadata and does no lookups, so it can build
     * parameters even when loading the activity failed.
     */
    private Map<String, Object> buildFailedActivityParams(SearchResultMeta searchResultMeta, String operationSource) {
        Map<String, Object> params = new HashMap<>();
        params.put("ProcessId", searchResultMeta.getProcessId());
        params.put("ActivityId", searchResultMeta.getActivityId());
        params.put("operation_source", operationSource);
        params.put("is_group_operation", "Tak");
        return params;
    }

    /**
     * A new builder is used per call. The start time is the moment the audit is built, which in
     * the abort and accept paths is after the operation ran.
     */
    private AuditWrapper buildAudit(AuditTypes auditType, boolean success, Map<String, Object> params, String userName) {
        return ManualAuditBuilder.getInstance().type(auditType).success(success).started(new Date()).username(userName).params(params).build();
    }


    /**
     * Checks run in a fixed order, and the first failure returns a disabled result with a reason
     * and no buttons: a single activity name must be given, an exact-query name must not be blank,
     * the name must equal the definition's activity name, and the definition must have a button
     * list. The remaining buttons are filtered by destination and styled from the form template.
     */
    public GroupAcceptanceButtons getGroupAcceptanceButtons(String processDefinitionId, String activityDefinitionId, ValueSearchModelDto activityNameModel) {
        // Every disabled reason is put in front of the shared info text. Example: reason text R
        // gives "R. " followed by the info message.
        String messageTemplate = "%s. " + messageHelper.getMessage("acceptManyTasksDisabled.info");

        Optional<String> activityName = getActivityNameFromModel(activityNameModel);

        // An empty name comes both from several values and from no value at all, and both cases
        // get the toManyActivities message here.
        if (activityName.isEmpty()) {
            return new GroupAcceptanceButtons(true, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.toManyActivities")), List.of());
        }

        String activityNameValue = activityName.get();

        // An exact-query value is unwrapped through DBUtils before comparison; if nothing remains
        // but blanks, the noActivity reason is returned.
        if (DBUtils.isExactQuery(activityNameValue)) {
            activityNameValue = DBUtils.getExactQueryValue(activityNameValue);
            if (StringUtils.isBlank(activityNameValue)) {
                return new GroupAcceptanceButtons(true, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.noActivity")), List.of());
            }
        }


        String activityNameFromDefinition = activityService.getActivityName(processDefinitionId, activityDefinitionId);
        // The comparison is exact and case-sensitive, so any search text that is not literally the
        // definition's activity name disables group acceptance.
        if (activityNameFromDefinition == null || !activityNameFromDefinition.equals(activityNameValue)) {
            return new GroupAcceptanceButtons(true, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.wrongActivity")), List.of());
        }
        ActivityData activityData = new ActivityData();
        List<ActionButtons> acceptanceButtons = activityData.GetActivityAdditionalButtonsByActivityDefId(processDefinitionId, activityDefinitionId);
        // A null button list is treated as a process/activity definition mismatch. An empty list
        // is valid and ends with the default button below.
        boolean processAndActivityDefinitionsMatch = acceptanceButtons != null;

        if (!processAndActivityDefinitionsMatch) {
            return new GroupAcceptanceButtons(true, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.wrongActivity")), List.of());
        }

        // The template is read once, using the first button's process and activity definition ids,
        // and shared by the colour and icon lookups. An empty list skips reading the file.
        final List<Item> acceptanceButtonsTemplates = acceptanceButtons.isEmpty() ? Collections.emptyList() : getAcceptanceButtonsTemplates(acceptanceButtons.get(0));

        List<AcceptanceButtonDto> displayedAcceptanceButtons = acceptanceButtons.stream()
                .filter(button -> {
                    String destination = button.getDestination();
                    return StringUtils.isBlank(destination) || destination.equals("ALL") || destination.equals("GROUPFORM");
                })
                .map(button -> new AcceptanceButtonDto(button.getButtonName(), button.getActionName(), getAcceptanceButtonColor(acceptanceButtonsTemplates, button), getAcceptanceButtonIcon(acceptanceButtonsTemplates, button)))
                .collect(Collectors.toList());

        // When no button survives the filter, one default button with the localized label and
        // empty action, colour and icon is offered instead.
        if (CollectionUtils.isEmpty(displayedAcceptanceButtons)) {
            displayedAcceptanceButtons.add(new AcceptanceButtonDto(messageHelper.getMessage("Zatwierdz"), "", "", ""));
        }

        return new GroupAcceptanceButtons(false, null, displayedAcceptanceButtons);
    }

    /**
     * Prefers the single value. If it is blank, the values array decides: more than one entry
     * gives empty, exactly one non-blank entry is returned, and anything else gives empty.
     * Example: value "" with values ["Task"] returns "Task". The values array must not be null
     * when the value is blank.
     */
    private Optional<String> getActivityNameFromModel(ValueSearchModelDto activityNameModel) {
        String activityName = activityNameModel.getValue();

        if (StringUtils.isNotBlank(activityName)) {
            return Optional.of(activityName);
        }

        String[] activityNameValues = activityNameModel.getValues();
        if (activityNameValues.length > 1) { // Za duza ilosc warunkow, blokada
            return Optional.empty();
        }

        if (activityNameValues.length == 1 && StringUtils.isNotBlank(activityNameValues[0])) {
            return Optional.of(activityNameValues[0]);
        }

        return Optional.empty();
    }

    /**
     * Unless acceptance is forced, a view id is needed whose view allows accepting many tasks.
     * Those view checks return a disabled result with a null message. The search form then needs
     * one non-range, wildcard-free activity name and exactly one process definition.
     */
    public GroupAcceptanceContextDto getGroupAcceptanceContextDto(SearchFormModelDto searchFormModelDto, Long viewId, boolean forceGroupAcceptance) {
        String messageTemplate = "%s. " + messageHelper.getMessage("acceptManyTasksDisabled.info");

        // A forced request skips the view lookup entirely and goes straight to the search-form
        // checks.
        if (!forceGroupAcceptance) {

            if (viewId == null) {
                return new GroupAcceptanceContextDto(false, null);
            }

            try {
                ViewDto userSearchView = viewService.getUserSearchView(String.valueOf(viewId));
                // Grupowe akceptowanie dla widoków wyłączonych
                if (!userSearchView.isAcceptManyTasks()) {
                    return new GroupAcceptanceContextDto(false, null);
                }

            } catch (ViewDoesNotExistException e) {
                log.error("Nie udało się pobrać widoku o id: " + viewId, e);
                return new GroupAcceptanceContextDto(false, null); // Jak nie ma takiego to nie bedzie tez grupowego zatwierdzania
            }
        }

        String processDefinitionId = searchFormModelDto.getProcessVariablesSearchModel().getProcessDefinitionId();
        String[] processDefinitionIds = searchFormModelDto.getProcessDetailsSearchModel().getProcessDefinitionId().getValues();
        ValueSearchModelDto activityNameSearchValueModel = searchFormModelDto.getActivityDetailsSearchModel().getName();

        // A range condition on the activity name can't identify one activity, so it is rejected
        // before any value is read.
        if (activityNameSearchValueModel.isRangeActive()) {
            return new GroupAcceptanceContextDto(false, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.rangeActivitySearch")));
        }

        String activityName = activityNameSearchValueModel.getValue();

        // Only a null value falls back to the values array; a blank but non-null value is kept as
        // it is.
        if (activityName == null) {
            String[] activityNameValues = searchFormModelDto.getActivityDetailsSearchModel().getName().getValues();
            if (activityNameValues.length > 1) { // Za duza ilosc warunkow, blokada
                return new GroupAcceptanceContextDto(false, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.toManyActivities")));
            }

            if (activityNameValues.length == 1 && StringUtils.isNotBlank(activityNameValues[0])) {
                activityName = activityNameValues[0];
            }
        }

        // Musi byc podana nazwa activitisa
        if (activityName == null) {
            return new GroupAcceptanceContextDto(false, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.noActivity")));
        }

        // Nie dajemy takiej mozliwosci nad akceptowaniem zadan z *
        if (activityName.contains("*")) {
            return new GroupAcceptanceContextDto(false, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.toManyActivities")));
        }

        // Musi byc wybrany proces
        String validProcessDefinitionId = null;
        // The definition id from the process variables model takes precedence. The details-model
        // list is used only when it has exactly one non-blank entry, so two selected definitions
        // count as none.
        if (StringUtils.isNotBlank(processDefinitionId)) {
            validProcessDefinitionId = processDefinitionId;
        } else if (processDefinitionIds.length == 1 && StringUtils.isNotBlank(processDefinitionIds[0])) {
            validProcessDefinitionId = processDefinitionIds[0];
        }


        if (validProcessDefinitionId == null) {
            return new GroupAcceptanceContextDto(false, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.noProcess")));
        }

        // Unwrapping runs after the process check, so a missing process is reported before a blank
        // exact-query name.
        if (DBUtils.isExactQuery(activityName)) {
            activityName = DBUtils.getExactQueryValue(activityName);
            if (StringUtils.isBlank(activityName)) {
                return new GroupAcceptanceContextDto(false, String.format(messageTemplate, messageHelper.getMessage("acceptManyTasksDisabled.noActivity")));
            }
        }

        return new GroupAcceptanceContextDto(true, null);
    }

    @SneakyThrows
    private List<Item> getAcceptanceButtonsTemplates(ActionButtons button) {
        List<Item> acceptanceButtons = new LinkedList<>();

        org.enhydra.shark.xpdl.elements.Package acPackage = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(button.getProcessDefId());
        String templatePath = formTemplateService.buildFormTemplateFilePath(acPackage, button.getProcessDefId(), button.getActivityDefId());
        // try-with-resources closes the reader even when parsing throws.
        try (Reader reader = new FileReader(templatePath)) {
            FormTemplate formTemplate = formTemplateService.parseFormTemplate(reader);
            // Items are collected from every row in row order. Only items whose type equals
            // ACTION_ACCEPT_BUTTON, ignoring case, are kept.
            formTemplate.getRows().forEach(row -> {
                // Zwracana ostatecznie lista sklada sie z kilku elementow. Pobierane sa tylko buttony z akceptacji do sprawdzania ich wygladu
                List<Item> items = row.getItems().stream()
                        .filter(item -> "ACTION_ACCEPT_BUTTON".equalsIgnoreCase(item.getType()))
                        .collect(Collectors.toCollection(LinkedList::new));

                acceptanceButtons.addAll(items);
            });
        }

        return acceptanceButtons;
    }

    /**
     * Matches a template item whose id equals the button's action name and takes the first match.
     * Returns "" when there are no templates, no match, no styles or a null colour.
     */
    private String getAcceptanceButtonColor(List<Item> acceptanceButtonsTemplates, ActionButtons button) {
        if (acceptanceButtonsTemplates.isEmpty()) {
            return "";
        }

        Optional<Item> acceptanceButtonColorItem = acceptanceButtonsTemplates.stream().filter(template -> template.getId().equals(button.getActionName())).findFirst();
        if (acceptanceButtonColorItem.isEmpty()) {
            return "";
        }

        ItemStyles styles = acceptanceButtonColorItem.get().getStyles();
        return styles == null ? "" : StringUtils.defaultString(acceptanceButtonColorItem.get().getStyles().getColor());
    }

    /**
     * Uses the same lookup as the colour and returns "" in the same cases.
     */
    private String getAcceptanceButtonIcon(List<Item> acceptanceButtonsTemplates, ActionButtons button) {
        if (acceptanceButtonsTemplates.isEmpty()) {
            return "";
        }

        Optional<Item> acceptanceButtonIconItem = acceptanceButtonsTemplates.stream().filter(template -> template.getId().equals(button.getActionName())).findFirst();
        if (acceptanceButtonIconItem.isEmpty()) {
            return "";
        }

        ItemStyles styles = acceptanceButtonIconItem.get().getStyles();
        if (styles == null) {
            return "";
        }

        String iconString = StringUtils.defaultString(acceptanceButtonIconItem.get().getStyles().getIcon());
        // Text without the marker literal is returned unchanged. Otherwise the part after its
        // first occurrence is returned, stopping at any second occurrence.
        return !iconString.contains("DIVANTE_ICON_") ? iconString : iconString.split("DIVANTE_ICON_")[1];
    }

    /**
     * Accepts each activity in list order with the given action and no cancellation check.
     * Catching Throwable means each item gets exactly one audit and a failure never stops the
     * loop. The return value counts only activities whose acceptance ran to the end.
     */
    public long acceptActivities(List<SearchResultMeta> searchResultMetas, String userName, String actionName, boolean all) {
        // An AtomicLong is used because the counter is changed inside a lambda, where captured
        // locals must be effectively final.
        AtomicLong acceptedActivitiesCount = new AtomicLong();
        for (SearchResultMeta searchResultMeta : searchResultMetas) {
            String activityId = searchResultMeta.getActivityId();
            String processId = searchResultMeta.getProcessId();
            Map<String, Object> params = buildAcceptActivityAuditParams(processId, activityId, actionName);

            try {
                Sneaky.throwing(() -> {
                    // The manager is set to ignore ownership and given definitions localized to
                    // the current thread's locale before acceptance runs.
                    WfActivityManager wfActivityManager = new WfActivityManager(activityId, processId, userName, actionName);
                    wfActivityManager.setIgnoreOwnership(true);
                    wfActivityManager.setXpdl(new I18Nxpdl(LocaleContextHolder.getLocale()));
                    wfActivityManager.acceptActivity();
                    buildAudit(AuditTypes.AUDIT_ACCEPT_ACTIVITY, true, params, userName).log();
                    acceptedActivitiesCount.getAndIncrement();
                });
            } catch (Throwable t) {
                log.error("Błąd podczas akcepatacji zadania od id: " + activityId + "z procesu o id: " + processId, t);
                buildAudit(AuditTypes.AUDIT_ACCEPT_ACTIVITY, false, params, userName).log();
            }
        }

        // The list is turned into a set so the shared grouping helper can be reused; every given
        // item is reindexed, whether or not it was accepted.
        activityIndexingService.indexSync(getActivitiesToIndexMap(Sets.newHashSet(searchResultMetas)), true);
        return acceptedActivitiesCount.get();
    }

    /**
     * Unlike the other parameter maps, the keys here start with a lowercase letter, and checkForm
     * is always stored as an empty string.
     */
    private Map<String, Object> buildAcceptActivityAuditParams(String processId, String activityId, String actionName) {
        Map<String, Object> params = new HashMap<>();
        params.put("processId", processId);
        params.put("activityId", activityId);
        params.put("checkForm", "");
        params.put("actionName", actionName);
        return params;
    }
}
