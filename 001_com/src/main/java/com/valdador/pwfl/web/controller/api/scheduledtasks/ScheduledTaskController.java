/*
 * Serves the admin REST endpoints under "scheduledtasks": listing tasks with category filtering,
 * sorting and paging; switching a task on or off; starting a task by hand and optionally waiting
 * for it; cancel, execute, remove and await actions; and a user lookup for notification settings.
 * Each task endpoint first answers 403 when this server runs in SLAVE mode, then asserts full
 * administration rights, and turns unexpected exceptions into 500. Database work runs in callbacks
 * passed to the transaction wrapper, while running tasks are driven through the
 * ScheduledTasksManager singleton's scheduler and executor. Audit entries are prepared before the
 * work and written in finally blocks, so failed attempts are logged too.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.scheduledTasks.PeriodUnit;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskCategoryDAO;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.talrarex.util.scheduledTasks.AbstractPeriodicTask;
import com.talrarex.util.scheduledTasks.AbstractTask;
import com.talrarex.util.scheduledTasks.exception.TaskNotExecutingException;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskInfoService;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskStartException;
import com.valdador.pwfl.administration.scheduledtask.info.execution.ScheduledTaskExecution;
import com.valdador.pwfl.administration.scheduledtask.service.PeriodicTaskResolver;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.config.tomcat.ServerMode;
import com.valdador.pwfl.config.tomcat.TomcatService;
import com.valdador.pwfl.scheduledTasks.ScheduledTasksManager;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ScheduledTaskDto;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ScheduledTaskSearchDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Controller
@RequestMapping("scheduledtasks")
public class ScheduledTaskController {

	@Autowired
	private ScheduledTaskDtoHelper scheduledTaskDtoHelper;
	@Autowired
	private ScheduledTaskService scheduledTaskService;
	@Autowired
	private AuthorizationHelper authorizationHelper;
	@Autowired
	private PeriodicTaskResolver periodicTaskResolver;
	@Autowired
	private TomcatService tomcatService;
	@Autowired
	private TransactionWrapper transactionWrapper;
	@Autowired
	private ScheduledTaskInfoService scheduledTaskInfoService;
	@Autowired
	private ScheduledTaskHelper scheduledTaskHelper;

	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public ResponseEntity<CountedResult<ScheduledTaskDto>> getScheduledTasks(ScheduledTaskSearchDto searchDto) {
		// Only a non-SLAVE server may list tasks; a SLAVE gets an empty 403 response before
		// authorization is checked.
		if (tomcatService.getTomcatInstanceParameters()
				.getServerMode() == ServerMode.SLAVE) {
			return new ResponseEntity<>(HttpStatus.FORBIDDEN);
		}

		try {
			// Any exception from the rights check, or from the query below, is caught and becomes
			// an empty 500 response.
			authorizationHelper.assertFullAdministrationRights(() -> {
			});

			CountedResult<ScheduledTaskDto> resultDto = transactionWrapper.doInHibernateTransaction((Session session) -> getScheduledTasks(session, searchDto));

			log.info("Znalezionych zadań: " + resultDto.getTotal());

			return new ResponseEntity<>(resultDto, HttpStatus.OK);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * The category string selects one of three strategies. "all", in any case, pages in the
	 * database over the whole task table. "deprecated" loads every matching task without paging,
	 * filters in memory and then pages the result. Anything else is read as a numeric category id.
	 * A non-numeric value such as "abc" throws NumberFormatException, which the caller turns into
	 * a 500.
	 */
	private CountedResult<ScheduledTaskDto> getScheduledTasks(Session session, ScheduledTaskSearchDto searchDto) {
		boolean isDeprecatedCategory = "deprecated".equalsIgnoreCase(searchDto.getCategory());
		log.info("Pobieranie wszystkich zadań z kategorii id: " + searchDto.getCategory());
		Order order = getOrder(searchDto.getPropertyName(), searchDto.getDirection());

		List<ScheduledTasksTable> tasks;
		Long total;
		if ("all".equalsIgnoreCase(searchDto.getCategory())) {
			tasks = ScheduledTasksTableDAO.getWithParameters(session, searchDto.getQuery(),
					searchDto.getActive(), searchDto.getProcessing(),
					order, searchDto.getStart(), searchDto.getLimit());
			total = ScheduledTasksTableDAO.countTask(session, searchDto.getQuery(), searchDto.getActive(), searchDto.getProcessing());
		} else if (isDeprecatedCategory) {
			// Start and limit are passed as null so the deprecated filter sees all matching rows;
			// paging them first would drop deprecated tasks that fall outside the page.
			tasks = ScheduledTasksTableDAO
					.getWithParameters(session, searchDto.getQuery(), searchDto.getActive(),
							searchDto.getProcessing(), order, null, null)
					.stream()
					.filter(scheduledTaskService::isScheduledTaskDeprecated)
					.collect(Collectors.toList());
			total = (long) tasks.size();
		} else {
			// For example, "7" becomes category id 7, while a blank or null category passes a null
			// id to the DAO.
			Long categoryId = StringUtils.isNotBlank(searchDto.getCategory()) ? Long.valueOf(searchDto.getCategory()) : null;
			tasks = ScheduledTaskCategoryDAO.getTasksWithParameters(session, categoryId, searchDto.getQuery(),
					searchDto.getActive(), searchDto.getProcessing(), order, searchDto.getStart(), searchDto.getLimit());
			total = ScheduledTaskCategoryDAO.countTaskWithParametr(session, categoryId, searchDto.getQuery(), searchDto.getActive(), searchDto.getProcessing());
		}

		// Entities are mapped to DTOs inside the same transaction callback, so the helper reads
		// them while the session is still open.
		List<ScheduledTaskDto> result = tasks.stream()
				.map(scheduledTaskDtoHelper::entityToDto)
				.collect(Collectors.toList());
		// deprecated tasks are filtered in memory, so paging is applied afterwards
		return isDeprecatedCategory
				? Paginator.forAll(result)
				.viewPageByOffset(searchDto.getStart(), searchDto.getLimit())
				: new CountedResult<>(total, result);
	}

	/**
	 * Marks a task active or inactive in the database, then schedules it or removes it from the
	 * scheduler. The audit entry is built before the rights check, so unauthorized or failing
	 * attempts are also logged.
	 */
	@RequestMapping(value = "active", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseEntity<Map<String, Object>> changeActiveStatus(@RequestBody ChangeActiveStatusDto changeActiveDto) {
		if (tomcatService.getTomcatInstanceParameters()
				.getServerMode() == ServerMode.SLAVE) {
			return new ResponseEntity<>(HttpStatus.FORBIDDEN);
		}

		// The DTO fields are primitives, so a body that omits them yields id 0 and active false.
		final long id = changeActiveDto.getId();
		final boolean active = changeActiveDto.isActive();
		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_UPDATE_SCHEDULED_TASK)
				.username(UserContext.current().getUser().getUserName())
				.params(new AuditParamsBuilder()
						.param("id", id)
						.param("property", "active")
						.param("value", active)
						.build());
		try {
			authorizationHelper.assertFullAdministrationRights(() -> {
			});

			if (active) {
				// The periodic task instance is resolved inside the transaction, but it is handed
				// to the scheduler only after the callback returns, once the flag change is
				// committed.
				AbstractPeriodicTask<? extends AbstractTask> periodicTask = transactionWrapper.doInHibernateTransaction(session -> {
					ScheduledTasksTable task = ScheduledTasksTableDAO.get(session, id);
					task.setIs_active(true);
					return periodicTaskResolver.getInstance(task);
				});
				ScheduledTasksManager.getInstance().getScheduler().schedule(periodicTask);
			} else {
				// The cast selects the doInHibernateTransaction overload for a callback that
				// returns nothing.
				transactionWrapper.doInHibernateTransaction((TransactionWrapper.HibernateRunnable) session -> {
					ScheduledTasksTable task = ScheduledTasksTableDAO.get(session, id);
					task.setIs_active(false);
				});
				// The scheduler entry is deleted by task id after the database flag is cleared.
				ScheduledTasksManager.getInstance().getScheduler().delete(id);
			}
			auditBuilder.success(true);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			return new ResponseEntity<>(ImmutableMap.of("success", false), HttpStatus.INTERNAL_SERVER_ERROR);
		} finally {
			// This runs on both the success and the error return; success is marked true only when
			// every step before it completed.
			auditBuilder.build().log();
		}

		return new ResponseEntity<>(ImmutableMap.of("success", true), HttpStatus.OK);
	}

	/**
	 * Triggers a manual run of task id. awaitPhase NONE returns at once; START or COMPLETION
	 * blocks until that phase is reached or timeoutSeconds elapses. timeoutExceeded in the body
	 * reports whether the wait ran out, while the HTTP status stays 200.
	 */
	@RequestMapping(value = "{id}/execute", method = RequestMethod.POST)
	@ResponseBody
	public ResponseEntity<ExecuteTaskDto> execute(
			@PathVariable Long id,
			@RequestParam(required = false, defaultValue = "NONE") AwaitScheduledTaskPhase awaitPhase,
			@RequestParam(required = false) Long timeoutSeconds) {
		if (tomcatService.getTomcatInstanceParameters()
				.getServerMode() == ServerMode.SLAVE) {
			return new ResponseEntity<>(HttpStatus.FORBIDDEN);
		}

		ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_MANUAL_RUN_SCHEDULED_TASK)
				.username(UserContext.current().getUser().getUserName())
				.params(new AuditParamsBuilder().param("id", id).build())
				.success(false);
		try {
			authorizationHelper.assertFullAdministrationRights(() -> {
			});

			ExecuteTaskDto.ExecuteTaskDtoBuilder executeTaskDtoBuilder = ExecuteTaskDto.builder()
					.message("OK")
					.timeoutExceeded(false);

			// A waiting phase needs a timeout: null or negative gives 400, and zero passes the
			// check. With NONE the timeout is ignored and may be absent. The early return still
			// writes the audit entry, with success false.
			if (awaitPhase != AwaitScheduledTaskPhase.NONE && (timeoutSeconds == null || timeoutSeconds < 0)) {
				return new ResponseEntity<>(
						executeTaskDtoBuilder.message("A positive timeoutSeconds parameter must be provided for scheduled task phase awaiting").build(),
						HttpStatus.BAD_REQUEST);
			}

			ScheduledTaskExecution execution = scheduledTaskInfoService.executeTaskManually(id);
			// NONE has no case, so the call returns right after the run is requested. For example,
			// with COMPLETION and timeoutSeconds 30, a task that finishes in 10 s makes the await
			// return true, so timeoutExceeded is false; a task still running at 30 s yields true.
			switch (awaitPhase) {
				case START:
					boolean timeoutExceeded = !execution.awaitTaskStarted(Duration.ofSeconds(timeoutSeconds));
					executeTaskDtoBuilder.timeoutExceeded(timeoutExceeded);
					break;
				case COMPLETION:
					timeoutExceeded = !execution.awaitTaskCompleted(Duration.ofSeconds(timeoutSeconds));
					executeTaskDtoBuilder.timeoutExceeded(timeoutExceeded);
					break;
			}

			auditBuilder.success(true);

			return new ResponseEntity<>(executeTaskDtoBuilder.build(), HttpStatus.OK);
		} catch (ScheduledTaskNotFoundException e) {
			log.error(e.getLocalizedMessage(), e);
			return new ResponseEntity<>(ExecuteTaskDto.builder()
					.message(e.getMessage())
					.timeoutExceeded(false)
					.build(), HttpStatus.NOT_FOUND);
		} catch (ScheduledTaskStartException e) {
			log.error(e.getLocalizedMessage(), e);
			return new ResponseEntity<>(ExecuteTaskDto.builder()
					.message(e.getMessage())
					.timeoutExceeded(false)
					.build(), HttpStatus.BAD_REQUEST);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		} finally {
			if (auditBuilder != null) {
				auditBuilder.build().log();
			}
		}
	}

	/**
	 * Response body of the manual execute endpoint; the Lombok getters expose message and
	 * timeoutExceeded for serialization.
	 */
	@Getter
	@AllArgsConstructor
	@FieldDefaults(level = AccessLevel.PRIVATE)
	@Builder
	public static class ExecuteTaskDto {
		String message;
		boolean timeoutExceeded;
	}

	/**
	 * Phase the execute endpoint waits for before it responds.
	 */
	public enum AwaitScheduledTaskPhase {
		NONE, START, COMPLETION;
	}

	/**
	 * Dispatches on the action string: cancel, execute, remove or awaitcompletion. Only the first
	 * three create an audit builder, so awaitcompletion and unknown actions are not audited. An
	 * unknown action returns 400.
	 */
	@RequestMapping(value = "invoke", method = RequestMethod.POST)
	@ResponseBody
	public ResponseEntity<Map<String, Object>> invokeScheduledTaskAction(@RequestParam String action, @RequestParam Long id) {
		if (tomcatService.getTomcatInstanceParameters()
				.getServerMode() == ServerMode.SLAVE) {
			return new ResponseEntity<>(HttpStatus.FORBIDDEN);
		}

		ManualAuditBuilder auditBuilder = null;
		Map<String, Object> result = new HashMap<>();
		try {
			authorizationHelper.assertFullAdministrationRights(() -> {
			});

			switch (action) {
				case "cancel":
					auditBuilder = ManualAuditBuilder.getInstance()
							.type(AuditTypes.AUDIT_STOP_SCHEDULED_TASK)
							.username(UserContext.current().getUser().getUserName())
							.params(new AuditParamsBuilder().param("id", id).build());
					// The audit is marked successful once the cancel call returns, while the body
					// carries the executor's own boolean result.
					boolean success = ScheduledTasksManager.getInstance().getExecutor().cancelTask(id);
					result.put("success", success);
					auditBuilder.success(true);
					break;
				case "execute":
					auditBuilder = ManualAuditBuilder.getInstance()
							.type(AuditTypes.AUDIT_MANUAL_RUN_SCHEDULED_TASK)
							.username(UserContext.current().getUser().getUserName())
							.params(new AuditParamsBuilder().param("id", id).build())
							.success(false);
					// Waits up to 5 seconds for the executor to start the task; progress is read
					// and the audit marked successful only when this succeeds.
					success = ScheduledTasksManager.getInstance().getExecutor()
							.executeTask(id, 5L, TimeUnit.SECONDS);
					if (success) {
						Double progress = ScheduledTasksManager.getInstance().getExecutor().getTaskProgress(id);
						result.put("progress", progress);
						auditBuilder.success(true);
					}
					result.put("success", success);
					break;
				case "remove":
					auditBuilder = ManualAuditBuilder.getInstance()
							.type(AuditTypes.AUDIT_DELETE_SCHEDULED_TASK)
							.username(UserContext.current().getUser().getUserName())
							.params(new AuditParamsBuilder().param("id", id).build())
							.success(false);
					// A running task is never removed; the response then says success false and
					// the audit stays unsuccessful.
					if (!ScheduledTasksManager.getInstance().getExecutor().isTaskRunning(id)) {
						// The lambda must capture an effectively final variable, and auditBuilder
						// is reassigned in the switch, so a final copy is used.
						ManualAuditBuilder finalAuditBuilder = auditBuilder;
						transactionWrapper.doInHibernateTransaction((TransactionWrapper.HibernateRunnable) (transactionStatus) -> {
							// A new formatter is made on each call. A null next run is recorded as
							// null, not formatted.
							SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

							// Before deletion, the task's full configuration is copied into the
							// audit parameters, so the audit records what was removed.
							ScheduledTasksTable task = ScheduledTasksTableDAO.getWithParameters(transactionStatus, id);
							PeriodUnit periodUnit = task.getPeriodUnit();

							// Each task parameter is rendered by ScheduledTaskAuditParameter and
							// the results are joined one per line.
							String serializedAuditParameters = task.getScheduled_tasks_parameters().stream()
									.map(paramEntity -> ScheduledTaskAuditParameter.from(paramEntity, scheduledTaskHelper))
									.map(ScheduledTaskAuditParameter::toString)
									.collect(Collectors.joining("\n"));

							// Missing hours and working minutes are recorded as empty strings, and
							// a null period unit as null. Null notification lists are treated as
							// empty, and their entries are joined with ", ".
							AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
									.param("id", id)
									.param("staticId", task.getStaticId())
									.param("name", task.getName())
									.param("description", task.getDescription())
									.param("planMode", task.getPlanMode().name())
									.param("nextRun", Optional.ofNullable(task.getNext_run())
											.map(dateFormatter::format)
											.orElse(null))
									.param("periodValue", task.getPeriodValue())
									.param("periodUnit", periodUnit != null ? periodUnit.getAuditKey() : null)
									.param("active", task.getIs_active())
									.param("savehistory", task.getSaveHistory())
									.param("startingHour", task.getStartingHour() != null ? task.getStartingHour() : "")
									.param("endingHour", task.getEndingHour() != null ? task.getEndingHour() : "")
									.param("maxWorkingMinutes", task.getMaxWorkingMinutes() != null ? task.getMaxWorkingMinutes() : "")
									.param("userNameNotifications", ListUtils.emptyIfNull(task.getUserNotifications()).stream()
											.map(userNotif -> userNotif.getUser().getUserName())
											.collect(Collectors.joining(", ")))
									.param("emailNotifications", ListUtils.emptyIfNull(task.getEmailNotifications()).stream()
											.map(ScheduledTaskEmailNotification::getEmail)
											.collect(Collectors.joining(", ")))
									.param("parameters", serializedAuditParameters);

							// These parameters replace the plain id parameters given when the
							// builder was created.
							finalAuditBuilder.params(auditParamsBuilder.build());

							// Deletion runs after the snapshot within the same callback. If it
							// throws, the 500 path still logs the audit with the snapshot and
							// success false.
							scheduledTaskService.deleteScheduledTask(id);
						});
						result.put("success", true);
						auditBuilder.success(true);
					} else {
						result.put("success", false);
					}
					break;
				case "awaitcompletion":
					// Blocks for up to 28 seconds waiting for the task to finish.
					success = ScheduledTasksManager.getInstance().getExecutor().awaitCompletion(id, 28L, TimeUnit.SECONDS);
					result.put("success", success);
					break;
				default:
					log.warn("Nieznana akcja: "+action);
					return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
			}

			return new ResponseEntity<>(result, HttpStatus.OK);
		} catch (TaskNotExecutingException e) {
			log.info("Zadanie nie jest aktualnie wykonywane.");

			result.put("success", false);
			return new ResponseEntity<>(result, HttpStatus.OK);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		} finally {
			if (auditBuilder != null) {
				auditBuilder.build().log();
			}
		}
	}

	/**
	 * Pages users matching an optional query for the notification settings. The query, start and
	 * limit may each be null and are passed through as given. Each user is reduced to a user name
	 * and a display name.
	 */
	@RequestMapping(value = "notifications/users", method = RequestMethod.GET)
	@ResponseBody
	public CountedResult<UserDto> getUsersForNotifications(@RequestParam(required = false) String query,
														   @RequestParam(required = false) Integer start,
														   @RequestParam(required = false) Integer limit) {
		CountedResult<User> users = scheduledTaskService.findUsersByQuery(query, start, limit);
		return new CountedResult<>(
				users.getTotal(),
				users.getData().stream()
						.map(user -> new UserDto(user.getUserName(), getDisplayName(user)))
						.collect(Collectors.toList())
		);
	}

	/**
	 * With full name "Ops Admin" and user name "admin", this gives "Ops Admin (admin)". A null or
	 * blank full name gives just the user name.
	 */
	private String getDisplayName(User user) {
		if (StringUtils.isNotBlank(user.getFullName())) {
			return user.getFullName() + " (" + user.getUserName() + ")";
		} else {
			return user.getUserName();
		}
	}

	/**
	 * Request body for the active-status PUT; the no-argument constructor and setters let it be
	 * filled from JSON.
	 */
	@Setter
	@Getter
	@NoArgsConstructor
	@AllArgsConstructor
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public static class ChangeActiveStatusDto {
		long id;
		boolean active;
	}

	@Data
	@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
	@AllArgsConstructor
	public static class UserDto {
		String userName;
		String displayName;
	}

	/**
	 * Builds the Hibernate sort order. A blank property falls back to "name", and three camel-case
	 * names are mapped to underscored properties; any other name passes through unchanged. Only
	 * the exact string "DESC" sorts descending, so "desc" or null sort ascending. For example,
	 * ("lastRun", "DESC") gives Order.desc("last_run").
	 */
	private Order getOrder(String propertyName, String direction) {
		String field = StringUtils.isBlank(propertyName) ? "name" : propertyName;
		switch (field) {
			case "lastRun": field = "last_run"; break;
			case "className": field = "class_name"; break;
			case "methodName": field = "method_name"; break;
		}

		if (Objects.equals(direction, "DESC")) {
			return Order.desc(field);
		}

		return Order.asc(field);
	}
}
