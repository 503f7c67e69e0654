package com.talrarex.util.scheduledTasks;

import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.talrarex.email.MailClient;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.scheduledtask.context.CancelationHandler;
import com.valdador.pwfl.administration.scheduledtask.context.ScheduledTaskContext;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.file.ScheduledTaskFileSaver;
import com.valdador.pwfl.administration.scheduledtask.file.ScheduledTaskResultFileHelper;
import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;
import com.valdador.pwfl.administration.scheduledtask.info.execution.ScheduledTaskExecution;
import com.valdador.pwfl.administration.scheduledtask.info.execution.ScheduledTaskState;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;

import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * One run of a scheduled task, on its own thread, as the client the task was planned for. The run
 * marks its task as processing (a task runs once at a time), keeps its start in the task's history
 * when the task keeps one, runs the task with its context (cancelation, progress, the task's log
 * and the saver of its result files), ends on its own when it works longer than the task allows,
 * records its result and is audited; a failed run is mailed to the task's notification addresses
 * and users. A run-once task is inactive after its run.
 */
public abstract class AbstractTask implements Runnable, ScheduledTaskExecution {

	protected static final Logger taskLog = Logger.getLogger(AbstractAdvancedTask.LOGGER_NAME);
	private static final Logger log = Logger.getLogger(AbstractTask.class);

	private final Long taskId;
	private final String clientId;
	private final CancelationHandler cancelationHandler = new CancelationHandler();
	private final CountDownLatch started = new CountDownLatch(1);
	private final CountDownLatch completed = new CountDownLatch(1);
	private volatile ScheduledTaskState state = ScheduledTaskState.NOT_STARTED;
	private volatile Thread thread;
	private volatile ScheduledTaskContext context;
	private volatile long finished;
	/** The planned next run to keep with the task; with none (a manual run) the kept one stays. */
	private Date nextRun;
	private boolean keepNextRun;

	protected AbstractTask(Long taskId, String clientId) {
		this.taskId = taskId;
		this.clientId = clientId;
	}

	/** Runs the task of the kept row in the context; what it returns is the run's result. */
	protected abstract Object invoke(ScheduledTasksTable task, ScheduledTaskContext context) throws Exception;

	public Long getTaskId() {
		return taskId;
	}

	/** The run keeps the next run planned after it (none: the task has no further run). */
	void setNextRun(Date nextRun) {
		this.nextRun = nextRun;
		this.keepNextRun = true;
	}

	@Override
	public final void run() {
		thread = Thread.currentThread();
		state = ScheduledTaskState.RUNNING;
		started.countDown();
		try {
			TenantAction.get().tenant(clientId, this::runTask);
		} catch (RuntimeException e) {
			log.error("Scheduled task " + taskId + " could not run", e);
		} finally {
			thread = null;
			finished = System.currentTimeMillis();
			state = ScheduledTaskState.DONE;
			completed.countDown();
		}
	}

	private void runTask() {
		TransactionWrapper transactions = TransactionWrapper.get();
		Date start = new Date();
		Long[] historyId = new Long[1];
		ScheduledTasksTable task = transactions.doInNewHibernateTransaction((Session session) -> {
			ScheduledTasksTable kept = ScheduledTasksTableDAO.getWithParameters(session, taskId);
			if (kept == null || BooleanUtils.isTrue(kept.getIs_processing())) {
				return null;
			}
			kept.setIs_processing(true);
			kept.setLast_run(start);
			if (keepNextRun) {
				kept.setNext_run(nextRun);
			}
			if (BooleanUtils.isTrue(kept.getSaveHistory())) {
				historyId[0] = (Long) session.save(new ScheduledTaskHistory(kept, start));
			}
			kept.getScheduled_tasks_parameters().size();
			return kept;
		});
		if (task == null) {
			log.info("Scheduled task " + taskId + " is not run: it does not exist or runs already");
			return;
		}
		ScheduledTaskResultFileHelper resultFiles = SpringContext.getBean(ScheduledTaskResultFileHelper.class);
		ScheduledTaskFileSaver fileSaver = (fileName, consumer) -> {
			if (historyId[0] != null) {
				resultFiles.saveResultFile(historyId[0], fileName, consumer);
			} else {
				taskLog.warn("Scheduled task " + taskId + " keeps no history: result file " + fileName + " is not kept");
			}
		};
		Thread runner = Thread.currentThread();
		Thread watchdog = task.getMaxWorkingMinutes() == null ? null : new Thread(() -> {
			try {
				Thread.sleep(TimeUnit.MINUTES.toMillis(task.getMaxWorkingMinutes()));
				taskLog.warn("Scheduled task " + taskId + " worked longer than " + task.getMaxWorkingMinutes() + " minutes: cancelled");
				cancel(runner);
			} catch (InterruptedException e) {
				// the run ended in time
			}
		}, "ScheduledTask_" + taskId + "_limit");
		boolean success;
		String result;
		context = ScheduledTaskContext.activate(cancelationHandler, taskLog, null, fileSaver);
		try {
			if (watchdog != null) {
				watchdog.start();
			}
			Object returned = invoke(task, context);
			success = true;
			result = returned == null ? null : returned.toString();
		} catch (Throwable e) {
			Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
			taskLog.error("Scheduled task " + taskId + " failed", cause);
			success = false;
			result = ExceptionUtils.getStackTrace(cause);
		} finally {
			ScheduledTaskContext.deactivate();
			if (watchdog != null) {
				watchdog.interrupt();
			}
			Thread.interrupted();
		}
		finish(task, start, historyId[0], success, result);
	}

	private void finish(ScheduledTasksTable task, Date start, Long historyId, boolean success, String result) {
		Date end = new Date();
		List<String> recipients = TransactionWrapper.get().doInNewHibernateTransaction((Session session) -> {
			ScheduledTasksTable kept = ScheduledTasksTableDAO.get(session, taskId);
			if (kept == null) {
				return List.<String>of();
			}
			kept.setIs_processing(false);
			if (kept.getPlanMode() == PlanMode.RUN_ONCE && keepNextRun) {
				kept.setIs_active(false);
			}
			if (historyId != null) {
				ScheduledTaskHistory history = session.get(ScheduledTaskHistory.class, historyId);
				history.setFinishDate(end);
				history.setSuccess(success);
				history.setResult(result);
			}
			return Stream.concat(kept.getEmailNotifications().stream().map(ScheduledTaskEmailNotification::getEmail),
							kept.getUserNotifications().stream().map(notification -> notification.getUser().getEmail()))
					.filter(StringUtils::isNotBlank)
					.distinct()
					.collect(Collectors.toList());
		});
		ManualAuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_RUN_SCHEDULED_TASK)
				.started(start)
				.stopped(end)
				.params(new AuditParamsBuilder().param("id", taskId).param("name", task.getName()).build())
				.success(success)
				.build()
				.log();
		if (!success && !recipients.isEmpty()) {
			mailFailure(task.getName(), recipients, result);
		}
	}

	private void mailFailure(String taskName, List<String> recipients, String result) {
		try {
			MailClient mailClient = new MailClient(SpringContext.getBean(EmailConfigurationService.class).getDefaultConfiguration());
			mailClient.setScheduledTaskName(taskName);
			mailClient.sendMessage(recipients.toArray(new String[0]), null, null,
					MessageHelper.getOptionalMessage("Zadanie_zaplanowane_zakonczone_bledem", taskName),
					Objects.toString(result, ""), false);
		} catch (Exception e) {
			log.error("The failure of scheduled task " + taskId + " could not be mailed", e);
		}
	}

	/** Asks the run to stop: its cancelation handler says so and its thread is interrupted. */
	public boolean cancel() {
		return cancel(thread);
	}

	private boolean cancel(Thread runner) {
		if (state != ScheduledTaskState.RUNNING || runner == null) {
			return false;
		}
		state = ScheduledTaskState.CANCELLING;
		cancelationHandler.setCanceled();
		runner.interrupt();
		return true;
	}

	/** The run's progress from 0 to 1 as the task reports it, none when it reports none. */
	public Double getProgress() {
		ScheduledTaskContext current = context;
		return current == null ? null : current.getProgressHolder().getProgress();
	}

	/** When the run ended, 0 while it has not. */
	public long getFinished() {
		return finished;
	}

	@Override
	public ScheduledTaskState getState() {
		return state;
	}

	@Override
	public boolean awaitTaskStarted(Duration timeout) {
		return await(started, timeout);
	}

	@Override
	public boolean awaitTaskCompleted(Duration timeout) {
		return await(completed, timeout);
	}

	private boolean await(CountDownLatch latch, Duration timeout) {
		try {
			return latch.await(timeout.toMillis(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
