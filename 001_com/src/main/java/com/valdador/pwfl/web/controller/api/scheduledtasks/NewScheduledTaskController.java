/*
 * A REST controller under "scheduledtasks" lets users with full administration rights list the
 * methods that can be scheduled and create new scheduled tasks. Tasks come either as a JSON body
 * or as form fields whose parameter list is a JSON string. Both create paths refuse to run on a
 * SLAVE server and collect audit parameters up front, logging them in a finally block. Each then
 * checks rights and resolves the target method from the class name, method name and
 * position-sorted parameter types. It validates the received parameters against that method and
 * builds and saves a ScheduledTasksTable inside a Hibernate transaction. After commit the task is
 * reloaded by id and, when active, handed to the ScheduledTasksManager scheduler.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.scheduledTasks.PeriodUnit;
import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskCategoryDAO;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.talrarex.util.scheduledTasks.AbstractPeriodicTask;
import com.talrarex.util.scheduledTasks.AbstractTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskUserNotification;
import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterFinder;
import com.valdador.pwfl.administration.scheduledtask.service.PeriodicTaskResolver;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskMethodFinder;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskMethodParameter;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.config.tomcat.ServerMode;
import com.valdador.pwfl.config.tomcat.TomcatService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.scheduledTasks.ScheduledTasksManager;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.Sneaky;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.AddScheduledTaskDto;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ParameterInfo;
import com.valdador.pwfl.web.controller.api.scheduledtasks.exception.ScheduledTaskInvalidHoursRangeException;
import com.valdador.pwfl.web.controller.api.scheduledtasks.exception.ScheduledTaskNotAvailableException;
import com.valdador.pwfl.web.controller.api.scheduledtasks.method.ScheduledTaskReceivedParametersValidator;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok builds the Autowired constructor from the final fields that have no initializer, so
 * objectMapper and parameterInfoType are not injected.
 */
@Api(tags = "scheduled tasks")
@RestController
@RequestMapping("scheduledtasks")
@Slf4j
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class NewScheduledTaskController {

    private final ScheduledTaskService scheduledTaskService;

    private final ScheduledTaskHelper scheduledTaskHelper;
    private final ScheduledTaskParameterFinder scheduledTaskParameterFinder;
    private final ScheduledTaskMethodFinder scheduledTaskMethodFinder;
    private final ScheduledTaskParameterBuilder scheduledTaskParameterBuilder;

    private final ScheduledTaskReceivedParametersValidator scheduledTaskReceivedParametersValidator;

    private final AuthorizationHelper authorizationHelper;

    private final TomcatService tomcatService;
    private final UserService userService;

    private final TransactionWrapper transactionWrapper;

    private final PeriodicTaskResolver periodicTaskResolver;

    /**
     * A private mapper, used only to turn the params form field of saveNewScheduledTask into
     * ParameterInfo objects.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * The anonymous subclass keeps the generic element type at runtime, so Jackson yields a
     * LinkedList of ParameterInfo rather than of maps.
     */
    private final TypeReference<LinkedList<ParameterInfo>> parameterInfoType = new TypeReference<LinkedList<ParameterInfo>>() {
    };

    private final MessageHelperBean messageHelper;

    @ApiOperation(value = "(Admin) Downloading a list of available scheduled tasks", notes = "Retrieves a list of available scheduled tasks")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @GetMapping("available")
    @ResponseBody
    public ResponseEntity<CountedResult<ScheduledTaskMethodDto>> findScheduledTasks(
            @ApiParam("Name of the scheduled task class") @RequestParam(required = false) String className) {
        // The server-mode check runs before the rights check, so on a SLAVE instance every caller
        // gets an empty 403.
        if (tomcatService.getTomcatInstanceParameters().getServerMode() == ServerMode.SLAVE) {
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        }
        try {
            // The callback is empty, so the call matters only for its rights check.
            authorizationHelper.assertFullAdministrationRights(() -> {
            });
            List<ScheduledTaskMethodDto> methodsInfo;
            // A blank or missing className lists every available method; otherwise the search is
            // narrowed to that class.
            if (StringUtils.isNotBlank(className)) {
                methodsInfo = scheduledTaskMethodFinder.findScheduledTaskMethods(className);
            } else {
                methodsInfo = scheduledTaskMethodFinder.findScheduledTaskMethods();
            }
            CountedResult<ScheduledTaskMethodDto> result = new CountedResult<>();
            result.setData(methodsInfo);
            // The whole list is returned at once, so total always equals the size of data.
            result.setTotal(methodsInfo.size());
            return new ResponseEntity<>(result, HttpStatus.OK);
        } catch (ClassNotFoundException e) {
            log.info("Nie znaleziono szukanej klasy");
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @ApiOperation(value = "(Admin) Saving new scheduled task",
            notes = "The executed query adds new scheduled task. The query is a JSON object with the following fields \n" +
                    "- **name** - name of the new scheduled task\n" +
                    "- **description** - description\n" +
                    "- **method** - method\n" +
                    "- **className** -  class name of the scheduled task\n" +
                    "- **params** - list of parameter objects:\n" +
                    "  - position - position of the parameter (starting from 0)\n" +
                    "  - type - type of the parameter\n" +
                    "  - value - object representing information about parameter value \n" +
                    "    - valueType - single/array\n" +
                    "    - value - value of the parameter(with type single) or list of parameters (with type array) Example:\n" +
                    "  `[{\"position\":0,\"value\":{\"valueType\":\"single\",\"value\":\"test\"},\"type\":\"java.lang.String\"}]`\n" +
                    "- **categoryName** - category name\n" +
                    "- **categoryId** - category id\n" +
                    "- **firstRun** - date of the first run of the scheduled task\n" +
                    "- **executeOnce** - should be executed only once\n" +
                    "- **period** - object containing the period info; \n" +
                    "  - unit - MINUTES/HOURS/DAYS/MONTHS(30 days)\n" +
                    "  - value - number\n" +
                    "- **active** - is task active\n" +
                    "- **saveHistory** - should save history of the task execution"
    )
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK")})
    @PostMapping
    @ResponseBody
    public RestResult saveScheduledTask(
            @ApiParam(value = "Scheduled task configuration", required = true) @RequestBody AddScheduledTaskDto dto) {
        // This ServiceException is thrown before the audit builder exists, so it leaves no audit
        // entry, and handleException turns it into a 400.
        if (tomcatService.getTomcatInstanceParameters().getServerMode() == ServerMode.SLAVE) {
            throw new ServiceException(messageHelper.getMessage("Nieprawidłowy_tryb_serwera"));
        }

        // The builders are created outside the try so the finally block can log an audit entry for
        // every attempt past the server-mode check, failed or not.
        ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_SCHEDULED_TASK)
                .username(UserContext.current().getUser().getUserName());
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("name", dto.name())
                .param("description", dto.description())
                .param("method", dto.method())
                .param("classname", dto.className())
                .param("categoryName", dto.categoryName())
                .param("firstRun", dto.firstRun())
                .param("runOnce", dto.executeOnce())
                .param("periodValue", dto.period().value())
                .param("periodUnit", dto.period().value() != null ? dto.period().unit().getAuditKey() : null)
                .param("active", dto.active())
                .param("savehistory", dto.saveHistory())
                .param("startingHour", dto.startingHour() != null ? dto.startingHour() : "")
                .param("endingHour", dto.endingHour() != null ? dto.endingHour() : "")
                .param("maxWorkingMinutes", dto.maxWorkingMinutes() != null ? dto.maxWorkingMinutes() : "")
                .param("userIdNotifications", dto.userIdNotifications().stream().map(String::valueOf)
                        .collect(Collectors.joining(", ")))
                .param("emailNotifications", String.join(", ", dto.emailNotifications()));

        try {
            authorizationHelper.assertFullAdministrationRights(() -> {
            });

            String method = dto.method();
            // For a component class the received method name is replaced by "execute", and the
            // audit entry is overwritten so it shows the method that is really stored.
            if (scheduledTaskHelper.isComponent(dto.className())) {
                method = "execute";
                auditParamsBuilder.param("method", method);
            }

            // The parameters are added to the audit before the method lookup, so a failed lookup
            // is still audited with them.
            auditParamsBuilder.param("parameters", getSerializedAuditParameters(dto.params()));
            // A missing match throws ScheduledTaskNotAvailableException; the catch below wraps it
            // into a ServiceException, which reaches the caller as a 400 with the localized
            // message.
            ScheduledTaskMethodDto methodDto = scheduledTaskMethodFinder
                    .findScheduledTaskMethod(dto.className(), method, getScheduledTaskMethodParameters(dto.params()), false)
                    .orElseThrow(() -> new ScheduledTaskNotAvailableException(messageHelper.getMessage("Nie_znaleziono_metody_zadania_zaplanowanego")));
            // This validation runs outside the transaction, so invalid parameters stop the request
            // before anything touches the session.
            scheduledTaskReceivedParametersValidator.validateReceivedParametersAgainstMethod(dto.params(), methodDto, true);

            // Sneaky.throwing wraps the call because the private overload declares the checked
            // ParseException and IOException, which the lambda could not otherwise throw; the
            // transaction yields the new id.
            long id = transactionWrapper.doInHibernateTransaction((Session session) -> Sneaky.throwing(
                    () -> saveScheduledTask(session, dto, methodDto)
            ));
            // The task is read again by id after the transaction, so the scheduler gets the saved
            // state.
            ScheduledTasksTable task = ScheduledTasksTableDAO.get(id);
            // Only active tasks are scheduled at once; inactive ones are just stored.
            if (task.getIs_active()) {
                AbstractPeriodicTask<? extends AbstractTask> periodicTask = periodicTaskResolver.getInstance(task);
                ScheduledTasksManager.getInstance().getScheduler().schedule(periodicTask);
            }

            // Success is marked only here, after scheduling, so any earlier exception leaves the
            // audit entry unsuccessful.
            auditBuilder.success(true);
            return new RestResult(true);
        } catch (Exception e) {
            // Every failure leaves as a ServiceException with the original message and cause, so
            // handleException answers it with a 400.
            throw new ServiceException(e.getMessage(), e);
        } finally {
            // The audit entry is logged on both success and failure paths, with whatever
            // parameters were collected up to the failure.
            auditBuilder.params(auditParamsBuilder.build()).build().log();
        }
    }

    /**
     * Builds the entity from the JSON DTO inside the given session and returns its id; the plan
     * mode is only RUN_ONCE or PERIODIC here, so this path cannot create CRON tasks.
     */
    private long saveScheduledTask(Session session, AddScheduledTaskDto dto, ScheduledTaskMethodDto methodDto)
            throws ParseException, IOException {
        // firstRun must match "yyyy-MM-dd HH:mm:ss"; other text throws ParseException out of the
        // transaction lambda. A new formatter per call avoids sharing a SimpleDateFormat, which is
        // not thread-safe, across requests.
        Date firstRunDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .parse(dto.firstRun());
        Long periodValue = dto.period().value();
        PeriodUnit periodUnit = dto.period().unit();

        // The category is resolved in the same session, so a category created by name is saved
        // alongside the task.
        ScheduledTaskCategory taskCategory = getScheduledTaskCategory(session, dto.categoryId(), dto.categoryName());
        ScheduledTasksTable task = new ScheduledTasksTable(
                dto.name(),
                dto.description(),
                dto.active(),
                dto.className(),
                scheduledTaskHelper.isComponent(dto.className()) ? "execute" : dto.method(),
                dto.executeOnce() ? PlanMode.RUN_ONCE : PlanMode.PERIODIC,
                firstRunDate,
                firstRunDate,
                null,
                periodValue,
                dto.saveHistory(),
                taskCategory
        );

        // Received parameters must be set first, because appendRemainingParameters searches this
        // list and adds only the method parameters still absent.
        task.setScheduled_tasks_parameters(scheduledTaskParameterBuilder.buildTaskParameters(dto.params(), task));
        appendRemainingParameters(task, methodDto);

        // A unit without a period value is dropped, so the unit is stored only together with a
        // value.
        task.setPeriodUnit(periodValue != null ? periodUnit : null);

        task.setStartingHour(dto.startingHour());
        task.setEndingHour(dto.endingHour());
        task.setMaxWorkingMinutes(dto.maxWorkingMinutes());

        // Each user id is looked up through userService and wrapped in a notification that points
        // back at this task; the mutable ArrayList lets the collections be changed later.
        task.setUserNotifications(dto.userIdNotifications().stream()
                .map(userService::getUser)
                .map(user -> ScheduledTaskUserNotification.builder().task(task).user(user).build())
                .collect(Collectors.toCollection(ArrayList::new)));
        task.setEmailNotifications(dto.emailNotifications().stream()
                .map(email -> ScheduledTaskEmailNotification.builder().task(task).email(email).build())
                .collect(Collectors.toCollection(ArrayList::new)));

        // The id is read only after addScheduledTask has run on the session.
        scheduledTaskService.addScheduledTask(session, task);
        return task.getId();
    }

    /**
     * Form-based variant hidden from the API docs. It takes plain request parameters, including
     * CRON and month-end settings, and always answers 200 with a success flag, except on a SLAVE
     * server, where it answers an empty 403.
     */
    @ApiOperation(hidden = true, value = "")
    @PostMapping("new")
    @ResponseBody
    public ResponseEntity<Map<String, Object>> saveNewScheduledTask(@RequestParam String name,
                                                                    @RequestParam String description,
                                                                    @RequestParam(required = false) String method,
                                                                    @RequestParam String className,
                                                                    @RequestParam String params,
                                                                    @RequestParam(required = false) String categoryName,
                                                                    @RequestParam(required = false) Long categoryId,
                                                                    @RequestParam PlanMode planMode,
                                                                    @RequestParam(required = false) String firstRun,
                                                                    @RequestParam(required = false) Integer startingHour,
                                                                    @RequestParam(required = false) Integer endingHour,
                                                                    @RequestParam(required = false) Long maxWorkingMinutes,
                                                                    @RequestParam(required = false) Long periodValue,
                                                                    @RequestParam(required = false) PeriodUnit periodUnit,
                                                                    @RequestParam(required = false) Integer daysFromMonthEnd,
                                                                    @RequestParam(required = false) Integer targetHour,
                                                                    @RequestParam(required = false) Integer targetMinute,
                                                                    @RequestParam(required = false) String cronExpression,
                                                                    @RequestParam(required = false) String active,
                                                                    @RequestParam(required = false) String saveHistory,
                                                                    @RequestParam(required = false) List<String> userNameNotifications,
                                                                    @RequestParam(required = false) List<String> emailNotifications
                                                                    ) {
        if (tomcatService.getTomcatInstanceParameters().getServerMode() == ServerMode.SLAVE) {
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        }

        log.info("Dodawanie nowego zadania zaplanowanego...");

        // Checkbox values count as true only when exactly "on"; null or any other text means
        // false.
        boolean isActive = StringUtils.equals(active, "on");
        boolean logHistory = StringUtils.equals(saveHistory, "on");

        // The map holds at most two keys, "success" and, for an hours-range failure, "error".
        Map<String, Object> result = new HashMap<>(2);
        ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_SCHEDULED_TASK)
                .username(UserContext.current().getUser().getUserName());
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("name", name)
                .param("description", description)
                .param("method", method)
                .param("classname", className)
                .param("categoryName", categoryName)
                .param("planMode", planMode.name())
                .param("firstRun", firstRun)
                .param("periodValue", periodValue)
                .param("periodUnit", periodValue != null ? periodUnit.getAuditKey() : null)
                .param("active", isActive)
                .param("savehistory", logHistory)
                .param("startingHour", Objects.toString(startingHour, ""))
                .param("endingHour", Objects.toString(endingHour, ""))
                .param("maxWorkingMinutes", Objects.toString(maxWorkingMinutes, ""))
                .param("daysFromMonthEnd", Objects.toString(daysFromMonthEnd, ""))
                .param("targetHour", Objects.toString(targetHour, ""))
                .param("targetMinute", Objects.toString(targetMinute, ""))
                .param("cronExpression", Objects.toString(cronExpression, ""))
                .param("userNameNotifications", ListUtils.emptyIfNull(userNameNotifications).stream().map(String::valueOf)
                        .collect(Collectors.joining(", ")))
                .param("emailNotifications", String.join(", ", ListUtils.emptyIfNull(emailNotifications)));

        // Unlike the JSON endpoint, every failure in this try is caught here, so the exception
        // handlers below never see it.
        try {
            authorizationHelper.assertFullAdministrationRights(() -> {
            });

            // Components always run "execute", whatever method was sent, and the audit entry is
            // updated to match.
            if (scheduledTaskHelper.isComponent(className)) {
                method = "execute";
                auditParamsBuilder.param("method", method);
            }

            // Malformed JSON in params throws an IOException, which the generic catch answers with
            // success false.
            List<ParameterInfo> dtoParamList = objectMapper.readValue(params, parameterInfoType);
            String serializedAuditParameters = getSerializedAuditParameters(dtoParamList);
            auditParamsBuilder.param("parameters", serializedAuditParameters);

            // The types are ordered by position before the lookup; for example, entries at
            // positions 1 and 0 are queried as position 0, then 1.
            List<ScheduledTaskMethodParameter> queryMethodParameters = getScheduledTaskMethodParameters(dtoParamList);
            ScheduledTaskMethodDto methodDto = scheduledTaskMethodFinder
                    .findScheduledTaskMethod(className, method, queryMethodParameters, false)
                    .orElseThrow(() -> new ScheduledTaskNotAvailableException(messageHelper.getMessage("Nie_znaleziono_metody_zadania_zaplanowanego")));
            scheduledTaskReceivedParametersValidator.validateReceivedParametersAgainstMethod(dtoParamList, methodDto, true);

            // method is reassigned above, so it is not effectively final; this copy lets the
            // lambda use it.
            String actualMethod = method;
            long id = transactionWrapper.doInHibernateTransaction((Session session) -> Sneaky.throwing(() -> {
                // Without firstRun, the first run defaults to the moment the request is handled.
                Date firstRunDate = new Date();
                if (firstRun != null) {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    firstRunDate = dateFormatter.parse(firstRun);
                }

                // The category is resolved, and possibly created, before the checks below, inside
                // the same transaction.
                ScheduledTaskCategory taskCategory = getScheduledTaskCategory(session, categoryId, categoryName);

                // Null means no limit and passes; 0 or any negative value is rejected, while 1 is
                // the smallest accepted value.
                if (maxWorkingMinutes != null && maxWorkingMinutes < 1) {
                    throw new ScheduledTaskInvalidHoursRangeException("Provided max working time is not a positive number",
                            messageHelper.getMessage("Provided_max_working_time_is_not_a_positive_number"));
                }

                ScheduledTaskDtoHelper.validateWorkingHours(startingHour, endingHour, periodValue, periodUnit);

                // Only CRON mode needs an expression; it must be non-blank and pass Spring's
                // CronExpression check. The IllegalArgumentException reaches the generic catch and
                // gives success false with no error text.
                if (planMode == PlanMode.CRON) {
                    if (StringUtils.isBlank(cronExpression)) {
                        throw new IllegalArgumentException("CRON plan mode requires cronExpression to be set");
                    }

                    if (!CronExpression.isValidExpression(cronExpression)) {
                        throw new IllegalArgumentException("Invalid CRON expression: " + cronExpression);
                    }
                }

                ScheduledTasksTable task = new ScheduledTasksTable(
                        name,
                        description,
                        isActive,
                        className,
                        actualMethod,
                        planMode,
                        firstRunDate,
                        firstRunDate,
                        null,
                        periodValue,
                        logHistory,
                        taskCategory
                );

                // As in the JSON path, the unit is kept only when a period value is set.
                task.setPeriodUnit(periodValue != null ? periodUnit : null);

                task.setStartingHour(startingHour);
                task.setEndingHour(endingHour);

                // The month-end and target time fields are stored as received, with no checks in
                // this method.
                task.setDaysFromMonthEnd(daysFromMonthEnd);
                task.setTargetHour(targetHour);
                task.setTargetMinute(targetMinute);
                task.setMaxWorkingMinutes(maxWorkingMinutes);

                // The expression is stored for every plan mode, not only CRON.
                task.setCronExpression(cronExpression);

                task.setScheduled_tasks_parameters(scheduledTaskParameterBuilder.buildTaskParameters(dtoParamList, task));
                appendRemainingParameters(task, methodDto);

                // Here notifications are looked up by user name, whereas the JSON endpoint passes
                // user ids; null lists become empty, so no notifications are created.
                task.setUserNotifications(ListUtils.emptyIfNull(userNameNotifications).stream()
                        .map(userService::getUser)
                        .map(user -> ScheduledTaskUserNotification.builder().task(task).user(user).build())
                        .collect(Collectors.toCollection(ArrayList::new)));
                task.setEmailNotifications(ListUtils.emptyIfNull(emailNotifications).stream()
                        .map(email -> ScheduledTaskEmailNotification.builder().task(task).email(email).build())
                        .collect(Collectors.toCollection(ArrayList::new)));

                scheduledTaskService.addScheduledTask(session, task);
                return task.getId();
            }));
            // The task is reloaded after commit, and only an active one is handed to the
            // scheduler.
            ScheduledTasksTable task = ScheduledTasksTableDAO.get(id);
            if (task.getIs_active()) {
                AbstractPeriodicTask<? extends AbstractTask> periodicTask = periodicTaskResolver.getInstance(task);
                ScheduledTasksManager.getInstance().getScheduler().schedule(periodicTask);
            }

            log.info("Zadanie zaplanowane zostało dodane.");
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
            // The audit entry is logged whether the save succeeded or not; success stays unmarked
            // unless the happy path reached it.
            auditBuilder.params(auditParamsBuilder.build()).build().log();
        }
    }

    /**
     * Makes the entity cover every parameter of the resolved method; each method parameter that
     * the finder cannot match among the received ones gets a new entity.
     */
    private void appendRemainingParameters(ScheduledTasksTable newEntity, ScheduledTaskMethodDto methodDto) {
        List<ScheduledTasksParametersTable> newParameterEntities = newEntity.getScheduled_tasks_parameters();
        // For example, a method with parameters at positions 0, 1 and 2, of which 0 and 2 were
        // received, gets one new entry for position 1.
        for (ScheduledTaskMethodDto.Parameter parameterDto : methodDto.getParameters()) {
            Optional<ScheduledTasksParametersTable> newParameterEntityOpt = scheduledTaskParameterFinder
                    .findInEntity(newParameterEntities)
                    .by(parameterDto);

            if (newParameterEntityOpt.isEmpty()) {
                // method parameter missing from the received ones gets an entry without a value
                ScheduledTasksParametersTable newParameterEntity = new ScheduledTasksParametersTable(newEntity,
                        parameterDto.getType(),
                        null,
                        parameterDto.getPosition()
                );
                // New entries go onto the list returned by the getter, after the received ones, so
                // the list is not sorted by position.
                newParameterEntities.add(newParameterEntity);
            }
        }
    }

    /**
     * A category id takes precedence over a name. A non-blank name finds or creates the category.
     * With neither, the task gets no category (null).
     */
    private ScheduledTaskCategory getScheduledTaskCategory(Session session, Long categoryId, String categoryName) {
        ScheduledTaskCategory taskCategory = null;
        if (categoryId != null) {
            taskCategory = ScheduledTaskCategoryDAO.get(session, categoryId);
        } else if (StringUtils.isNotBlank(categoryName)) {
            // When no category has this name, one is created and saved in the caller's session, so
            // the name is reused by later requests.
            taskCategory = ScheduledTaskCategoryDAO.getByName(session, categoryName);
            if (taskCategory == null) {
                taskCategory = new ScheduledTaskCategory(categoryName);
                ScheduledTaskCategoryDAO.save(session, taskCategory);
            }
        }
        return taskCategory;
    }

    /**
     * Builds the lookup key for findScheduledTaskMethod: parameters sorted by position, each
     * reduced to its position and type name; an empty list yields an empty key.
     */
    private List<ScheduledTaskMethodParameter> getScheduledTaskMethodParameters(List<ParameterInfo> infoList) {
        return infoList.stream()
                .sorted(Comparator.comparing(ParameterInfo::getPosition))
                .map(parameterInfo -> new ScheduledTaskMethodParameter(parameterInfo.getPosition(), parameterInfo.getType()))
                .collect(Collectors.toList());
    }

    /**
     * Renders each parameter through ScheduledTaskAuditParameter, one per line; an empty list
     * gives an empty string.
     */
    private String getSerializedAuditParameters(List<ParameterInfo> infoList) {
        return infoList.stream()
                .map(ScheduledTaskAuditParameter::from)
                .map(ScheduledTaskAuditParameter::toString)
                .collect(Collectors.joining("\n"));
    }


    /**
     * Answers a NotFullRightsException that escapes a handler method with a 403 and the localized
     * no-rights message.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    /**
     * Maps ServiceException and IllegalArgumentException to 400 with the exception message as the
     * error text; one the body's constructor threw comes wrapped in the body's read error, and its
     * own (localized) message is answered.
     */
    @ExceptionHandler({ServiceException.class, IllegalArgumentException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleException(Exception e) {
        // getMostSpecificCause returns the deepest cause, or the exception itself when it has
        // none.
        Throwable handled = e instanceof HttpMessageNotReadableException ? NestedExceptionUtils.getMostSpecificCause(e) : e;
        log.info(handled.getLocalizedMessage());
        return new RestResult(false, handled.getLocalizedMessage());
    }
}
