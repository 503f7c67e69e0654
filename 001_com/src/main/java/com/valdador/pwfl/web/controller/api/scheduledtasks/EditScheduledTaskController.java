/*
 * Handles a POST that rewrites an existing scheduled task's settings, parameters and notification
 * lists, then registers the task with the in-memory scheduler or removes it from there. Audit
 * parameters are gathered from every input before any check runs, and the audit entry is written
 * in the finally block, so a failed attempt is recorded too. Inside one Hibernate transaction the
 * task is loaded, checked for a running execution, matched to its method, and every new value is
 * validated before any setter runs. After that block the task is reread and scheduled or deleted
 * according to its active flag; every caught failure still answers HTTP 200 with success false.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.scheduledTasks.PeriodUnit;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.talrarex.util.scheduledTasks.AbstractPeriodicTask;
import com.talrarex.util.scheduledTasks.AbstractTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskUserNotification;
import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterFinder;
import com.valdador.pwfl.administration.scheduledtask.service.PeriodicTaskResolver;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskEntityMethodValidator;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskMethodFinder;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.config.tomcat.ServerMode;
import com.valdador.pwfl.config.tomcat.TomcatService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.scheduledTasks.ScheduledTasksManager;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.Sneaky;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ParameterInfo;
import com.valdador.pwfl.web.controller.api.scheduledtasks.exception.ScheduledTaskConcurrentModificationException;
import com.valdador.pwfl.web.controller.api.scheduledtasks.exception.ScheduledTaskInvalidHoursRangeException;
import com.valdador.pwfl.web.controller.api.scheduledtasks.exception.ScheduledTaskNotAvailableException;
import com.valdador.pwfl.web.controller.api.scheduledtasks.method.ScheduledTaskReceivedParametersValidator;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("scheduledtasks")
@Slf4j
public class EditScheduledTaskController {

    @Autowired
    private ScheduledTaskParameterFinder scheduledTaskParameterFinder;
    @Autowired
    private ScheduledTaskMethodFinder scheduledTaskMethodFinder;
    @Autowired
    private ScheduledTaskParameterBuilder scheduledTaskParameterBuilder;
    @Autowired
    private ScheduledTaskEntityMethodValidator scheduledTaskEntityMethodValidator;
    @Autowired
    private ScheduledTaskReceivedParametersValidator scheduledTaskReceivedParametersValidator;
    @Autowired
    private PeriodicTaskResolver periodicTaskResolver;
    @Autowired
    private AuthorizationHelper authorizationHelper;
    @Autowired
    private TomcatService tomcatService;
    @Autowired
    private UserService userService;
    @Autowired
    private TransactionWrapper transactionWrapper;
    @Autowired
    private MessageHelperBean messageHelperBean;

    /**
     * Built here rather than injected, so JSON parsing uses Jackson's default settings; one
     * instance is reused across all requests.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * An anonymous TypeReference keeps the generic LinkedList<ParameterInfo> type, which a plain
     * Class literal loses to erasure.
     */
    private TypeReference<LinkedList<ParameterInfo>> parameterInfoType = new TypeReference<LinkedList<ParameterInfo>>() {
    };

    /**
     * Optional fields that are omitted arrive as null and are written as null onto the entity, so
     * leaving one out clears the stored value rather than keeping it.
     */
    @RequestMapping(value = "edit", method = RequestMethod.POST)
    public @ResponseBody
    ResponseEntity<Map<String, Object>> editScheduledTask(@RequestParam Long id, @RequestParam String name, @RequestParam String description,
                                                          @RequestParam String params, @RequestParam PlanMode planMode,
                                                          @RequestParam(required = false) String nextRun,
                                                          @RequestParam(required = false) Integer startingHour,
                                                          @RequestParam(required = false) Integer endingHour,
                                                          @RequestParam(required = false) Integer daysFromMonthEnd,
                                                          @RequestParam(required = false) Integer targetHour,
                                                          @RequestParam(required = false) Integer targetMinute,
                                                          @RequestParam(required = false) Long maxWorkingMinutes,
                                                          @RequestParam(required = false) Long periodValue,
                                                          @RequestParam(required = false) PeriodUnit periodUnit,
                                                          @RequestParam(required = false) String cronExpression,
                                                          @RequestParam(required = false) String active,
                                                          @RequestParam(required = false) String saveHistory,
                                                          @RequestParam(required = false) List<String> userNameNotifications,
                                                          @RequestParam(required = false) List<String> emailNotifications) {
        // Returns before the audit builder exists, so a slave-mode refusal produces a 403 and
        // writes no audit entry.
        if (tomcatService.getTomcatInstanceParameters().getServerMode() == ServerMode.SLAVE) {
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        }
        log.info("Edytowanie zadania zaplanowanego...");
        // Follows the HTML checkbox convention: a ticked box sends "on" and an unticked one sends
        // nothing, so null or any other text gives false.
        boolean isActive = StringUtils.equals(active, "on");
        boolean logHistory = StringUtils.equals(saveHistory, "on");
        // The builder's success flag is set only at the end of the full path, so every failure is
        // audited without it.
        ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_SCHEDULED_TASK)
                .username(UserContext.current().getUser().getUserName());

        // Collected before any validation so that rejected requests still log what was submitted;
        // optional numbers become empty strings through Objects.toString, while nextRun and
        // periodValue are passed through even when null.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("id", id)
                .param("name", name)
                .param("description", description)
                .param("planMode", planMode.name())
                .param("nextRun", nextRun)
                .param("periodValue", periodValue)
                .param("periodUnit", periodUnit != null ? periodUnit.getAuditKey() : null)
                .param("active", isActive)
                .param("savehistory", logHistory)
                .param("startingHour", Objects.toString(startingHour, ""))
                .param("endingHour", Objects.toString(endingHour, ""))
                .param("daysFromMonthEnd", Objects.toString(daysFromMonthEnd, ""))
                .param("targetHour", Objects.toString(targetHour, ""))
                .param("targetMinute", Objects.toString(targetMinute, ""))
                .param("maxWorkingMinutes", Objects.toString(maxWorkingMinutes, ""))
                .param("cronExpression", Objects.toString(cronExpression, ""))
                .param("userNameNotifications", ListUtils.emptyIfNull(userNameNotifications).stream()
                        .map(String::valueOf).collect(Collectors.joining(", ")))
                .param("emailNotifications", String.join(", ", ListUtils.emptyIfNull(emailNotifications)));

        // Sized for the two keys this method ever puts: success and, for hours-range errors,
        // error.
        Map<String, Object> result = new HashMap<>(2);
        try {
            // The callback is empty, so only the rights check itself matters; anything it throws
            // is turned into success false by the generic catch.
            authorizationHelper.assertFullAdministrationRights(() -> {
            });

            // Every check in this body runs before the first setter, so a rejected request leaves
            // the loaded entity unchanged.
            transactionWrapper.doInHibernateTransaction((TransactionWrapper.HibernateRunnable) session -> Sneaky.throwing(() -> {
                ScheduledTasksTable scheduledTask = ScheduledTasksTableDAO.getWithParameters(session, id);

                // Added as soon as the task is loaded, so the audit entry carries the static id
                // even when a later check fails.
                auditParamsBuilder.param("staticId", scheduledTask.getStaticId());

                // BooleanUtils.isTrue treats a null processing flag as not running; only an
                // explicit true blocks the edit.
                if (BooleanUtils.isTrue(scheduledTask.getIs_processing())) {
                    throw new ScheduledTaskConcurrentModificationException(
                            String.format("Scheduled task with id %s is during execution - concurrent modification is not allowed.", id)
                    );
                }

                // params must be a JSON array of ParameterInfo objects; malformed JSON ends up in
                // the generic catch.
                List<ParameterInfo> dtoParamList = objectMapper.readValue(params, parameterInfoType);
                // One line per parameter; for example, a parameter with a blank component id,
                // position 2 and value x is rendered as "2 -> x".
                String serializedAuditParameters = dtoParamList.stream()
                        .map(ScheduledTaskAuditParameter::from)
                        .map(ScheduledTaskAuditParameter::toString)
                        .collect(Collectors.joining("\n"));
                auditParamsBuilder.param("parameters", serializedAuditParameters);

                // If no method matches the stored task, the edit stops here as unavailable and
                // nothing is changed.
                ScheduledTaskMethodDto methodDto = scheduledTaskMethodFinder
                        .findScheduledTaskMethod(scheduledTask, true)
                        .orElseThrow(() -> new ScheduledTaskNotAvailableException(
                                String.format("Could not find method matching entity with id %d", id)));

                // Both checks use the same method: first the parameters just received, then the
                // ones already stored on the entity.
                scheduledTaskReceivedParametersValidator.validateReceivedParametersAgainstMethod(dtoParamList, methodDto, false);
                scheduledTaskEntityMethodValidator.validateEntityParametersAgainstMethod(scheduledTask, methodDto, false);

                Date nextRunDate = null;
                // A new formatter is created on each call because SimpleDateFormat is not
                // thread-safe; the pattern uses a 24-hour clock, and parse reads from the start of
                // the text, so trailing characters after a valid date are ignored. A null nextRun
                // clears the next run date.
                if (nextRun != null) {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    nextRunDate = dateFormatter.parse(nextRun);
                }

                // Zero or negative values are refused, while null is allowed and stored as no
                // limit; this exception type is the one whose localized text reaches the client.
                if (maxWorkingMinutes != null && maxWorkingMinutes < 1) {
                    throw new ScheduledTaskInvalidHoursRangeException("Provided max working time is not a positive number",
                            messageHelperBean.getMessage("Provided_max_working_time_is_not_a_positive_number"));
                }

                // Runs after the max-minutes check, so a request that fails both reports only the
                // max-minutes message.
                ScheduledTaskDtoHelper.validateWorkingHours(startingHour, endingHour, periodValue, periodUnit);
                // Only CRON mode requires a non-blank expression that Spring's CronExpression
                // accepts (six fields, seconds first); other modes store whatever cronExpression
                // was sent, unchecked.
                if (planMode == PlanMode.CRON) {
                    if (StringUtils.isBlank(cronExpression)) {
                        throw new IllegalArgumentException("CRON plan mode requires cronExpression to be set");
                    }
                    if (!CronExpression.isValidExpression(cronExpression)) {
                        throw new IllegalArgumentException("Invalid CRON expression: " + cronExpression);
                    }
                }

                scheduledTask.setName(name);
                scheduledTask.setDescription(description);
                scheduledTask.setPlanMode(planMode);
                scheduledTask.setIs_active(isActive);
                scheduledTask.setPeriodValue(periodValue);
                // A unit without a value is dropped; for example, a null periodValue with a unit
                // sent stores a null unit.
                scheduledTask.setPeriodUnit(periodValue != null ? periodUnit : null);
                scheduledTask.setSaveHistory(logHistory);
                scheduledTask.setNext_run(nextRunDate);
                scheduledTask.setStartingHour(startingHour);
                scheduledTask.setEndingHour(endingHour);
                scheduledTask.setDaysFromMonthEnd(daysFromMonthEnd);
                scheduledTask.setTargetHour(targetHour);
                scheduledTask.setTargetMinute(targetMinute);
                scheduledTask.setMaxWorkingMinutes(maxWorkingMinutes);
                scheduledTask.setCronExpression(cronExpression);

                // Parameters are merged rather than replaced: stored entries that match get the
                // new value, unmatched ones are appended, and stored entries missing from the
                // request remain.
                List<ScheduledTasksParametersTable> taskParametersDto = scheduledTaskParameterBuilder.buildTaskParameters(dtoParamList, scheduledTask);
                for (ScheduledTasksParametersTable taskParameterDto : taskParametersDto) {
                    setEntityParameter(scheduledTask, taskParameterDto);
                }
                // The entity's own collection is cleared and refilled instead of being assigned a
                // new list, so the entity keeps the same collection object; each user name is
                // resolved through userService.
                scheduledTask.getUserNotifications().clear();
                scheduledTask.getUserNotifications().addAll(ListUtils.emptyIfNull(userNameNotifications).stream()
                        .map(userService::getUser)
                        .map(user -> ScheduledTaskUserNotification.builder().task(scheduledTask).user(user).build())
                        .collect(Collectors.toList()));

                scheduledTask.getEmailNotifications().clear();
                scheduledTask.getEmailNotifications().addAll(ListUtils.emptyIfNull(emailNotifications).stream()
                        .map(email -> ScheduledTaskEmailNotification.builder().task(scheduledTask).email(email).build())
                        .collect(Collectors.toList()));
                // The entity has been fully updated by this point; the write happens inside the
                // same transaction as the load.
                ScheduledTasksTableDAO.update(session, scheduledTask);
            }));

            // The task is reread after the transaction block returns, so the scheduler is fed the
            // stored state; a failure from here on reaches the generic catch and reports success
            // false even though the edit is already saved.
            ScheduledTasksTable task = ScheduledTasksTableDAO.get(id);
            // Active tasks get a freshly resolved periodic instance handed to the scheduler;
            // inactive ones are deleted from it by id.
            if (task.getIs_active()) {
                AbstractPeriodicTask<? extends AbstractTask> periodicTask = periodicTaskResolver.getInstance(task);
                ScheduledTasksManager.getInstance().getScheduler().schedule(periodicTask);
            } else {
                ScheduledTasksManager.getInstance().getScheduler().delete(task.getId());
            }

            log.info("Zadanie zaplanowane zostało zaktualizowane.");
            result.put("success", true);
            auditBuilder.success(true);
            return new ResponseEntity<>(result, HttpStatus.OK);
        } catch (ScheduledTaskInvalidHoursRangeException e) {
            log.error(e.getMessage(), e);
            result.put("success", false);
            result.put("error", e.getLocalizedMessage());
            return new ResponseEntity<>(result, HttpStatus.OK);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            result.put("success", false);
            return new ResponseEntity<>(result, HttpStatus.OK);
        } finally {
            // Runs on every path after the slave-mode check, so each attempt is audited with
            // whatever parameters were gathered before it stopped.
            auditBuilder.params(auditParamsBuilder.build()).build().log();
        }
    }

    /**
     * The finder compares the built parameter with the entity's stored list; on a match only the
     * value is copied, so the stored row's other fields stay as they are, and otherwise the built
     * row is appended to the entity's collection.
     */
    private void setEntityParameter(ScheduledTasksTable taskEntity, ScheduledTasksParametersTable taskParameterDto) {
        Optional<ScheduledTasksParametersTable> foundParameterEntity = scheduledTaskParameterFinder
                .findInEntity(taskEntity)
                .by(taskParameterDto);
        if (foundParameterEntity.isPresent()) {
            ScheduledTasksParametersTable parameterEntity = foundParameterEntity.get();
            parameterEntity.setParameter_value(taskParameterDto.getParameter_value());
        } else {
            taskEntity.getScheduled_tasks_parameters().add(taskParameterDto);
        }
    }

}
