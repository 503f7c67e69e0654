package com.talrarex.util.scheduledTasks;

import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.valdador.pwfl.administration.scheduledtask.service.PeriodicTaskResolver;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.util.SpringContext;

import java.util.Optional;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A scheduled task's place in the scheduler's queue: the task's id, the client it belongs to (the
 * tenant it was planned in) and its next run. Planned this way, it runs every period (in
 * milliseconds) from its next run; with no period it runs once.
 */
public class PeriodicTask implements Delayed {

	private final Long id;

	private final String clientId;

	private final Long period;

	private volatile long nextRun;

	private volatile boolean lastRun;

	public PeriodicTask(Long id, long nextRun, Long period) {
		this.id = id;
		this.nextRun = nextRun;
		this.period = period;
		this.clientId = Optional.ofNullable(TenancyContext.getRealTenant())
				.map(Tenant::getIdentifier)
				.orElseGet(() -> Configuration.getInstance().getDefaultDatabase());
	}

	public Long getId() {
		return id;
	}

	public String getClientId() {
		return clientId;
	}

	public long getNextRun() {
		return nextRun;
	}

	/** Whether the run due now is the task's last planned one. */
	public boolean isLastRun() {
		return lastRun;
	}

	/** Moves the task to its next run after now; false when no run follows. */
	public boolean reschedule() {
		Long next = nextRunAfter(Math.max(System.currentTimeMillis(), nextRun));
		if (next == null) {
			lastRun = true;
			return false;
		}
		nextRun = next;
		return true;
	}

	/** The first run after the moment, none when the task runs no more. */
	protected Long nextRunAfter(long moment) {
		if (period == null || period <= 0) {
			return null;
		}
		long periods = nextRun > moment ? 0 : (moment - nextRun) / period + 1;
		return nextRun + periods * period;
	}

	/** A new run of the task, as the kept task plans it. */
	public AbstractTask createTask() {
		return SpringContext.getBean(PeriodicTaskResolver.class).getInstance(ScheduledTasksTableDAO.get(id)).createTask();
	}

	@Override
	public long getDelay(TimeUnit unit) {
		return unit.convert(nextRun - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

	@Override
	public int compareTo(Delayed other) {
		return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
	}

	@Override
	public String toString() {
		return "PeriodicTask[id=" + id + ", client=" + clientId + ", nextRun=" + new java.util.Date(nextRun) + "]";
	}
}
