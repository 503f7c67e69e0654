/*
 * Keeps a row that ties a scheduled task's id to the id of the plug-in its component came from,
 * finds that row by task id and deletes it. The class is transactional, so each method works in
 * the current session's transaction.
 */
package com.valdador.pwfl.administration.scheduledtask.service;

import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.domain.ScheduledTaskComponentEntity;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistryImpl;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Which plug-in the component of a task comes from, kept when the task is added.
 */
@Service
@Transactional
public class ScheduledTaskComponentService {

	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private ScheduledTaskHelper scheduledTaskHelper;

	/**
	 * uniqueResult gives null when the task has no row and throws when it has more than one.
	 */
	public ScheduledTaskComponentEntity findByScheduledTaskId(Long scheduledTaskId) {
		return (ScheduledTaskComponentEntity) sessionFactory.getCurrentSession()
				.createCriteria(ScheduledTaskComponentEntity.class)
				.add(Restrictions.eq("scheduledTaskId", scheduledTaskId))
				.uniqueResult();
	}

	/** Keeps the plug-in of the saved task's component, when a plug-in gave it. */
	public void saveComponentSource(ScheduledTasksTable task) {
		// A task that runs a method rather than a component gets null here and so no row; a
		// component with no source, or with the system source, gets no row either.
		ScheduledTask component = scheduledTaskHelper.getComponent(task.getClass_name());
		if (component != null && component.getSource() != null
				&& !WorkflowComponentRegistryImpl.SYSTEM_SOURCE.equals(component.getSource())) {
			// Uses the task's id, so the task must already be saved, as ScheduledTaskService does
			// before calling this.
			sessionFactory.getCurrentSession().save(new ScheduledTaskComponentEntity(task.getId(), component.getSource().getId()));
		}
	}

	public void deleteByScheduledTaskId(Long scheduledTaskId) {
		ScheduledTaskComponentEntity entity = findByScheduledTaskId(scheduledTaskId);
		if (entity != null) {
			sessionFactory.getCurrentSession().delete(entity);
		}
	}
}
