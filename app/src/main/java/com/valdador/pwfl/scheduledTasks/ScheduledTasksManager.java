/*
 * Owns one task executor and the scheduler that feeds it. On each startup it plans every tenant's
 * active scheduled tasks after clearing their processing flags. The Spring-built instance
 * registers itself in a static field, so code outside Spring can reach the scheduler and executor.
 * destroy stops the scheduler before the executor.
 */
package com.valdador.pwfl.scheduledTasks;

import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.ScheduledTasksScheduler;
import com.talrarex.util.scheduledTasks.TaskExecutorService;
import com.valdador.pwfl.administration.scheduledtask.service.PeriodicTaskResolver;
import com.valdador.pwfl.core.PlusworkflowPostStartupHook;
import com.valdador.pwfl.hook.annotation.Hook;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The program's scheduler of scheduled tasks and the executor of their runs. At the end of the
 * start (a post-startup hook) it plans the active tasks of every client, none of which runs any
 * longer; it stops with the Spring context.
 */
@Hook
public class ScheduledTasksManager implements PlusworkflowPostStartupHook, DisposableBean {

	private static final Logger log = Logger.getLogger(ScheduledTasksManager.class);

	/**
	 * Set by the constructor. It is null until the bean is built, and the last instance built
	 * wins.
	 */
	private static ScheduledTasksManager instance;

	private final TaskExecutorService executor = new TaskExecutorService();

	/**
	 * The scheduler hands due tasks to the executor field above, which field order guarantees is
	 * created first.
	 */
	private final ScheduledTasksScheduler scheduler = new ScheduledTasksScheduler(executor);

	@Autowired
	private PeriodicTaskResolver periodicTaskResolver;

	public ScheduledTasksManager() {
		instance = this;
	}

	public static ScheduledTasksManager getInstance() {
		return instance;
	}

	public ScheduledTasksScheduler getScheduler() {
		return scheduler;
	}

	public TaskExecutorService getExecutor() {
		return executor;
	}

	@Override
	public void postStartup() {
		init();
	}

	public void init() {
		TenantAction.get().everyTenant(() -> {
			List<ScheduledTasksTable> active = TransactionWrapper.get().doInHibernateTransaction((Session session) -> {
				// In one transaction per tenant, every task's processing flag is cleared before
				// the active tasks are read.
				session.createQuery("update " + ScheduledTasksTable.class.getName() + " set is_processing = false where is_processing = true")
						.executeUpdate();
				@SuppressWarnings("unchecked")
				List<ScheduledTasksTable> tasks = session.createQuery("from " + ScheduledTasksTable.class.getName() + " where is_active = true")
						.list();
				return tasks;
			});
			log.info("Planning " + active.size() + " active scheduled tasks");
			for (ScheduledTasksTable task : active) {
				try {
					// A task that fails to resolve or schedule is logged and skipped, so the
					// tenant's other tasks are still planned.
					scheduler.schedule(periodicTaskResolver.getInstance(task));
				} catch (RuntimeException e) {
					log.error("Scheduled task " + task.getId() + " cannot be planned", e);
				}
			}
		});
	}

	@Override
	public void destroy() {
		// The scheduler stops first, so no new runs reach the executor while it shuts down.
		scheduler.shutdown();
		executor.shutdown();
	}
}
