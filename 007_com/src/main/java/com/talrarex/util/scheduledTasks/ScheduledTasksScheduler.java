/*
 * Runs periodic tasks for all tenants through a DelayQueue that one background thread, started in
 * the constructor, drains. The worker takes each task once its delay expires. Inside that task's
 * tenant it asks the task to reschedule and re-queues it when that returns true, then hands the
 * task to the TaskExecutorService. scheduleAllActiveTasks loads the active task rows of every
 * tenant and queues them. schedule replaces and delete removes entries matched by task id and
 * client id. Queue edits and the reschedule step synchronize on the queue object, and shutdown
 * interrupts the worker to end its loop.
 */
package com.talrarex.util.scheduledTasks;

import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.support.TenantAction;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.DelayQueue;

import org.apache.log4j.Logger;

public class ScheduledTasksScheduler {

	private static Logger log = Logger.getLogger(ScheduledTasksScheduler.class);

	private final TaskExecutorService executor;
	/**
	 * DelayQueue.take hands out only entries whose delay has expired, so the worker sleeps until
	 * the next task is due.
	 */
	private final DelayQueue<PeriodicTask> tasksQueue = new DelayQueue<PeriodicTask>();
	private final QueueWorker worker;

	private class QueueWorker implements Runnable {
		Thread thread;

		public QueueWorker() {}

		public void run() {
			try {
				while (true) {
					log.debug("Czekam na zadanie do wykonania...");
					// take blocks; an interrupt while waiting throws InterruptedException, which
					// leaves the loop through the outer catch.
					final PeriodicTask task = tasksQueue.take();
					try {
						// The queue lock keeps this reschedule and re-add from interleaving with
						// schedule or delete on other threads; Java monitors are reentrant, so
						// schedule can take the same lock inside.
						synchronized (tasksQueue) {
							TenantAction.get().tenant(task.getClientId(), new Runnable() {
								@Override
								public void run() {
									log.debug(task.toString() + " - pobrano z kolejki zadań. Obliczam następne uruchomienie i ponownie dodaje do kolejki.");
									// Rescheduling happens before executeTask, so the next
									// occurrence is already queued even if execution throws.
									if(task.reschedule()) {
										schedule(task);
									}
								}
							});
						}
						executor.executeTask(task);
					} catch (RuntimeException e) {
						log.error(task.toString() + " - błąd podczas planowania lub uruchamiania zadania.", e);
					}
				}
			} catch (InterruptedException e) {
				/* interruption ends the worker loop */
				return;
			} finally {
				log.debug("Kończe prace queueWorkera...");
			}
		}

		public void interrupt() {
			thread.interrupt();
		}
	}

	public ScheduledTasksScheduler(TaskExecutorService executor) {
		this.executor = executor;
		worker = new QueueWorker();
		Thread t = new Thread(worker, "ScheduledTask_QueueWorker");
		// The thread is stored before start() so that interrupt() can reach it.
		worker.thread = t;
		t.start();
	}

	public void shutdown() {
		worker.interrupt();
	}

	@Override
	protected void finalize() {
		shutdown();
	}

	public void scheduleAllActiveTasks() {
		TenantAction.get().everyTenant(new Runnable() {
			@Override
			public void run() {
				String clientId = TenancyContext.getTenant().getIdentifier();
				log.debug("Wczytywanie i planowanie wszystkich aktywnych zadań dla klienta '"+clientId+"'...");

				ScheduledTasksTable activeExample = new ScheduledTasksTable();
				activeExample.setIs_processing(null);
				activeExample.setScheduled_tasks_parameters(null);
				activeExample.setIs_active(true);
				List<ScheduledTasksTable> allActveTasks = ScheduledTasksTableDAO.get(activeExample, 0, 0);
				log.debug("Liczba znalezionych aktywnych zadań: " + allActveTasks.size());

				for(ScheduledTasksTable task : allActveTasks) {
					// Rows with no next_run yet fall back to first_run as their first due time.
					Date nextRun = task.getNext_run() == null ? task.getFirst_run() : task.getNext_run();
					PeriodicTask periodic = new PeriodicTask(task.getId(), nextRun.getTime(), task.getPeriod_miliseconds());
					schedule(periodic);
				}
			}
		});
	}

	public void schedule(PeriodicTask task) {
		synchronized (tasksQueue) {
			log.debug(task.toString() + " - dodaje do kolejki zadań zaplanowanych.");
			Iterator<PeriodicTask> it = tasksQueue.iterator();
			while (it.hasNext()) {
				PeriodicTask queueTask = it.next();
				// Matching needs both id and client id. Only the first match is removed before the
				// new task is added, so schedule keeps at most one queued entry per pair.
				if(queueTask.getId().equals(task.getId()) && queueTask.getClientId().equals(task.getClientId())) {
					log.debug(task.toString() + " - zadanie jest już w kolejce. Usuwam stare zadanie, dodaje nowe.");
					tasksQueue.remove(queueTask);
					break;
				}
			}
			tasksQueue.add(task);
		}
	}

	/**
	 * Matches against the tenant bound to the calling thread, so a task of another tenant with the
	 * same id is left in place.
	 */
	public void delete(Long id) {
		synchronized (tasksQueue) {
			Iterator<PeriodicTask> it = tasksQueue.iterator();
			while (it.hasNext()) {
				PeriodicTask queueTask = it.next();
				// Entries match on both id and the current tenant's client id, because the same id
				// can exist under different tenants.
				if (queueTask.getId().equals(id) && queueTask.getClientId().equals(TenancyContext.getTenant().getIdentifier())) {
					log.debug("Usuwam zadanie z kolejki: id="+id);
					tasksQueue.remove(queueTask);
					break;
				}
			}
		}
	}
}
