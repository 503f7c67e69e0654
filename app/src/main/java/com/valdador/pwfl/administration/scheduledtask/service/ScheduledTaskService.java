package com.valdador.pwfl.administration.scheduledtask.service;

import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.file.ScheduledTaskResultFileHelper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.scheduledTasks.ScheduledTasksManager;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Adds and deletes scheduled tasks: an added active task is planned once it is kept, a deleted one
 * leaves the scheduler with its history and result files.
 */
@Service
public class ScheduledTaskService {

	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private ScheduledTaskMethodFinder scheduledTaskMethodFinder;
	@Autowired
	private ScheduledTaskComponentService scheduledTaskComponentService;
	@Autowired
	private ScheduledTaskResultFileHelper scheduledTaskResultFileHelper;
	@Autowired
	private PeriodicTaskResolver periodicTaskResolver;

	/** Keeps the task in the session's transaction; whoever commits it plans it. */
	public void addScheduledTask(Session session, ScheduledTasksTable task) {
		session.save(task);
		scheduledTaskComponentService.saveComponentSource(task);
	}

	/** Keeps the task and plans it when it is active. */
	public void addScheduledTask(ScheduledTasksTable task) {
		TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateRunnable) session -> addScheduledTask(session, task));
		if (BooleanUtils.isTrue(task.getIs_active())) {
			schedule(task.getId());
		}
	}

	/** Plans the kept task. */
	public void schedule(Long id) {
		ScheduledTasksManager.getInstance().getScheduler().schedule(periodicTaskResolver.getInstance(ScheduledTasksTableDAO.get(id)));
	}

	@Transactional
	public void deleteScheduledTask(Long id) {
		Session session = sessionFactory.getCurrentSession();
		ScheduledTasksManager.getInstance().getScheduler().delete(id);
		scheduledTaskResultFileHelper.deleteResultFiles(id);
		session.createQuery("delete from " + ScheduledTaskHistory.class.getName() + " where task.id = :id")
				.setParameter("id", id)
				.executeUpdate();
		scheduledTaskComponentService.deleteByScheduledTaskId(id);
		session.delete(session.get(ScheduledTasksTable.class, id));
	}

	/** Whether the task's method or component is deprecated (one not found is not). */
	public boolean isScheduledTaskDeprecated(ScheduledTasksTable task) {
		return scheduledTaskMethodFinder.findScheduledTaskMethod(task, true)
				.map(ScheduledTaskMethodDto::getDeprecated)
				.map(BooleanUtils::isTrue)
				.orElse(false);
	}

	/** A page of the active users whose name, first or last name holds the query. */
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public CountedResult<User> findUsersByQuery(String query, Integer start, Integer limit) {
		long total = (Long) users(query).setProjection(Projections.rowCount()).uniqueResult();
		Criteria page = users(query).addOrder(Order.asc("userName"));
		if (start != null) {
			page.setFirstResult(start);
		}
		if (limit != null && limit > 0) {
			page.setMaxResults(limit);
		}
		return new CountedResult<>(total, (List<User>) page.list());
	}

	private Criteria users(String query) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(User.class).add(Restrictions.eq("active", true));
		if (StringUtils.isNotBlank(query)) {
			criteria.add(Restrictions.or(Restrictions.ilike("userName", query, MatchMode.ANYWHERE),
					Restrictions.ilike("firstName", query, MatchMode.ANYWHERE),
					Restrictions.ilike("lastName", query, MatchMode.ANYWHERE)));
		}
		return criteria;
	}
}
