package com.talrarex.util.scheduledTasks;

import com.talrarex.util.scheduledTasks.exception.TaskNotExecutingException;

import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Runs scheduled tasks, each run on its own thread, a task at most once at a time, and keeps the
 * last run of each task (so that its progress and completion can be asked for) until it is
 * forgotten.
 */
public class TaskExecutorService {

	private static final Logger log = Logger.getLogger(TaskExecutorService.class);

	private final AtomicInteger threads = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool(
			runnable -> new Thread(runnable, "ScheduledTask_" + threads.incrementAndGet()));
	private final Map<Long, AbstractTask> runs = new ConcurrentHashMap<>();

	/** Starts the run the scheduler took from its queue (keeping the task's next planned run). */
	public void executeTask(PeriodicTask periodicTask) {
		AbstractTask task = periodicTask.createTask();
		task.setNextRun(periodicTask.isLastRun() ? null : new Date(periodicTask.getNextRun()));
		start(task);
	}

	/**
	 * Starts the run unless the task runs already; the run started, none when the task runs
	 * already.
	 */
	public synchronized AbstractTask start(AbstractTask task) {
		if (isTaskRunning(task.getTaskId())) {
			log.info("Scheduled task " + task.getTaskId() + " runs already: not started again");
			return null;
		}
		runs.put(task.getTaskId(), task);
		pool.execute(task);
		return task;
	}

	/** Starts a run of the task now; whether it started within the timeout. */
	public boolean executeTask(Long id, long timeout, TimeUnit unit) {
		AbstractTask task = start(new PeriodicTask(id, System.currentTimeMillis(), null).createTask());
		return task != null && task.awaitTaskStarted(Duration.ofMillis(unit.toMillis(timeout)));
	}

	public boolean isTaskRunning(Long id) {
		AbstractTask task = runs.get(id);
		return task != null && task.getFinished() == 0;
	}

	/** The progress of the task's current or last run, none without one. */
	public Double getTaskProgress(Long id) {
		AbstractTask task = runs.get(id);
		return task == null ? null : task.getProgress();
	}

	public boolean cancelTask(Long id) throws TaskNotExecutingException {
		return running(id).cancel();
	}

	/** Waits for the task's current (or just ended) run to end; whether it ended in time. */
	public boolean awaitCompletion(Long id, long timeout, TimeUnit unit) throws TaskNotExecutingException {
		AbstractTask task = runs.get(id);
		if (task == null) {
			throw new TaskNotExecutingException(id);
		}
		return task.awaitTaskCompleted(Duration.ofMillis(unit.toMillis(timeout)));
	}

	/** Forgets the runs that ended longer ago than the age. */
	public void forgetFinished(long ageMillis) {
		long limit = System.currentTimeMillis() - ageMillis;
		runs.values().removeIf(task -> task.getFinished() != 0 && task.getFinished() < limit);
	}

	public void shutdown() {
		pool.shutdownNow();
	}

	private AbstractTask running(Long id) throws TaskNotExecutingException {
		if (!isTaskRunning(id)) {
			throw new TaskNotExecutingException(id);
		}
		return runs.get(id);
	}
}
