package com.valdador.pwfl.administration.scheduledtask.service;

import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.AbstractPeriodicTask;
import com.talrarex.util.scheduledTasks.AbstractTask;
import com.talrarex.util.scheduledTasks.MethodTask;
import com.valdador.pwfl.administration.scheduledtask.ComponentTask;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.function.BiFunction;
import java.util.function.LongFunction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.stereotype.Component;

/**
 * Puts a kept task in the scheduler's queue as its plan mode plans it: once at its first run; every
 * period from its first run, only within its working hours when it has them; at its hour and
 * minute the given number of days before the end of each month; or by its CRON expression. A task
 * that has not run yet starts with the first run its plan gives from its first (or edited next) run;
 * one that has run, with its kept next run, else the plan's run after its last run.
 */
@Component
public class PeriodicTaskResolver {

	@Autowired
	private ScheduledTaskHelper scheduledTaskHelper;

	public AbstractPeriodicTask<? extends AbstractTask> getInstance(ScheduledTasksTable task) {
		LongFunction<Long> plan = plan(task);
		Long planned;
		if (task.getLast_run() != null) {
			planned = task.getNext_run() != null ? Long.valueOf(task.getNext_run().getTime()) : plan.apply(task.getLast_run().getTime());
		} else {
			planned = plan.apply((task.getNext_run() != null ? task.getNext_run() : task.getFirst_run()).getTime() - 1);
		}
		long nextRun = planned != null ? planned : task.getFirst_run().getTime();
		return scheduledTaskHelper.isComponent(task)
				? new PlannedTask<>(task.getId(), nextRun, ComponentTask::new, plan)
				: new PlannedTask<>(task.getId(), nextRun, MethodTask::new, plan);
	}

	/** The first run after a moment (in milliseconds), none when the task runs no more. */
	private LongFunction<Long> plan(ScheduledTasksTable task) {
		ZoneId zone = ZoneId.systemDefault();
		switch (task.getPlanMode()) {
			case RUN_ONCE:
				return moment -> moment < task.getFirst_run().getTime() ? task.getFirst_run().getTime() : null;
			case AT_THE_END_OF_MONTH:
				return moment -> {
					LocalDateTime after = LocalDateTime.ofInstant(Instant.ofEpochMilli(moment), zone);
					YearMonth month = YearMonth.from(after);
					LocalDateTime run = endOfMonthRun(month, task);
					if (!run.isAfter(after)) {
						run = endOfMonthRun(month.plusMonths(1), task);
					}
					return run.atZone(zone).toInstant().toEpochMilli();
				};
			case CRON:
				CronExpression cron = CronExpression.parse(task.getCronExpression());
				return moment -> {
					ZonedDateTime next = cron.next(ZonedDateTime.ofInstant(Instant.ofEpochMilli(moment), zone));
					return next == null ? null : next.toInstant().toEpochMilli();
				};
			default:
				long firstRun = task.getFirst_run().getTime();
				Long period = task.getPeriod_miliseconds();
				return moment -> {
					if (period == null || period <= 0) {
						return moment < firstRun ? firstRun : null;
					}
					long run = firstRun > moment ? firstRun : firstRun + ((moment - firstRun) / period + 1) * period;
					long maxSteps = Math.max(DAY_MILLIS / gcd(period, DAY_MILLIS), 366L * DAY_MILLIS / period + 1);
					long steps = 0;
					while (!withinWorkingHours(task, LocalDateTime.ofInstant(Instant.ofEpochMilli(run), zone).getHour())) {
						if (++steps > maxSteps) {
							return null;
						}
						run += period;
					}
					return run;
				};
		}
	}

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static long gcd(long a, long b) {
		return b == 0 ? a : gcd(b, a % b);
	}

	private LocalDateTime endOfMonthRun(YearMonth month, ScheduledTasksTable task) {
		int daysFromMonthEnd = task.getDaysFromMonthEnd() == null ? 0 : task.getDaysFromMonthEnd();
		return month.atEndOfMonth().minusDays(daysFromMonthEnd)
				.atTime(task.getTargetHour() == null ? 0 : task.getTargetHour(), task.getTargetMinute() == null ? 0 : task.getTargetMinute());
	}

	/** From the starting hour up to the ending one, over midnight when it ends before it starts. */
	private boolean withinWorkingHours(ScheduledTasksTable task, int hour) {
		Integer startingHour = task.getStartingHour();
		Integer endingHour = task.getEndingHour();
		if (startingHour == null || endingHour == null) {
			return true;
		}
		return startingHour < endingHour ? hour >= startingHour && hour < endingHour : hour >= startingHour || hour < endingHour;
	}

	private static final class PlannedTask<T extends AbstractTask> extends AbstractPeriodicTask<T> {

		private final BiFunction<Long, String, T> runs;
		private final LongFunction<Long> plan;

		private PlannedTask(Long id, long nextRun, BiFunction<Long, String, T> runs, LongFunction<Long> plan) {
			super(id, nextRun);
			this.runs = runs;
			this.plan = plan;
		}

		@Override
		public T createTask() {
			return runs.apply(getId(), getClientId());
		}

		@Override
		protected Long nextRunAfter(long moment) {
			return plan.apply(moment);
		}
	}
}
