package com.talrarex.util.scheduledTasks;

/**
 * A scheduled task in the scheduler's queue planned by its plan mode, whose runs are of kind T (a
 * method's or a component's).
 *
 * @param <T> the kind of run
 */
public abstract class AbstractPeriodicTask<T extends AbstractTask> extends PeriodicTask {

	protected AbstractPeriodicTask(Long id, long nextRun) {
		super(id, nextRun, null);
	}

	@Override
	public abstract T createTask();

	@Override
	protected abstract Long nextRunAfter(long moment);
}
