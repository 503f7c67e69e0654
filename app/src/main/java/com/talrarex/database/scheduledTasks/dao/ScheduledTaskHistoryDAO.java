package com.talrarex.database.scheduledTasks.dao;

import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * The history of the runs of scheduled tasks, newest first. The methods run in the current
 * transaction, or in their own when there is none.
 */
public final class ScheduledTaskHistoryDAO {

	private ScheduledTaskHistoryDAO() {
	}

	/** A page of the task's runs from start; a limit of 0: all of them. */
	@SuppressWarnings("unchecked")
	public static List<ScheduledTaskHistory> getByTaskId(Long taskId, int start, int limit) {
		return TransactionWrapper.get().doInHibernateTransaction((Session session) -> {
			Criteria criteria = ofTask(session, taskId).addOrder(Order.desc("startDate")).addOrder(Order.desc("id"));
			return (List<ScheduledTaskHistory>) ScheduledTasksTableDAO.page(criteria, start, limit).list();
		});
	}

	public static Long getByTaskIdCount(Long taskId) {
		return TransactionWrapper.get().doInHibernateTransaction(
				(Session session) -> (Long) ofTask(session, taskId).setProjection(Projections.rowCount()).uniqueResult());
	}

	private static Criteria ofTask(Session session, Long taskId) {
		return session.createCriteria(ScheduledTaskHistory.class).add(Restrictions.eq("task.id", taskId));
	}
}
