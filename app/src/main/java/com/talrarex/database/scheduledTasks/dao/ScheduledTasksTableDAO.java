package com.talrarex.database.scheduledTasks.dao;

import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * The scheduled tasks table. The methods without a session run in the current transaction, or in
 * their own when there is none.
 */
public final class ScheduledTasksTableDAO {

	private ScheduledTasksTableDAO() {
	}

	public static ScheduledTasksTable get(Session session, Long id) {
		return session.get(ScheduledTasksTable.class, id);
	}

	public static ScheduledTasksTable get(Long id) {
		return TransactionWrapper.get().doInHibernateTransaction((Session session) -> get(session, id));
	}

	/** The tasks whose set properties equal the example's; first and max 0: all of them. */
	@SuppressWarnings("unchecked")
	public static List<ScheduledTasksTable> get(ScheduledTasksTable example, int first, int max) {
		return TransactionWrapper.get().doInHibernateTransaction((Session session) -> {
			Criteria criteria = session.createCriteria(ScheduledTasksTable.class).add(Example.create(example));
			return (List<ScheduledTasksTable>) page(criteria, first, max).list();
		});
	}

	/** The task with its parameters read. */
	public static ScheduledTasksTable getWithParameters(Session session, Long id) {
		return (ScheduledTasksTable) session.createCriteria(ScheduledTasksTable.class)
				.add(Restrictions.idEq(id))
				.setFetchMode("scheduled_tasks_parameters", FetchMode.JOIN)
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.uniqueResult();
	}

	/**
	 * The tasks whose name, description, class or method holds the query, active and processing as
	 * asked (null: either), in the order, a page from start (null: all).
	 */
	@SuppressWarnings("unchecked")
	public static List<ScheduledTasksTable> getWithParameters(Session session, String query, Boolean active,
			Boolean processing, Order order, Integer start, Integer limit) {
		Criteria criteria = criteria(session, query, active, processing).addOrder(order);
		return (List<ScheduledTasksTable>) page(criteria, start, limit).list();
	}

	public static Long countTask(Session session, String query, Boolean active, Boolean processing) {
		return (Long) criteria(session, query, active, processing).setProjection(Projections.rowCount()).uniqueResult();
	}

	public static void update(Session session, ScheduledTasksTable task) {
		session.update(task);
	}

	static Criteria criteria(Session session, String query, Boolean active, Boolean processing) {
		Criteria criteria = session.createCriteria(ScheduledTasksTable.class);
		if (StringUtils.isNotBlank(query)) {
			criteria.add(Restrictions.or(Restrictions.ilike("name", query, MatchMode.ANYWHERE),
					Restrictions.ilike("description", query, MatchMode.ANYWHERE),
					Restrictions.ilike("class_name", query, MatchMode.ANYWHERE),
					Restrictions.ilike("method_name", query, MatchMode.ANYWHERE)));
		}
		if (active != null) {
			criteria.add(Restrictions.eq("is_active", active));
		}
		if (processing != null) {
			criteria.add(Restrictions.eq("is_processing", processing));
		}
		return criteria;
	}

	static Criteria page(Criteria criteria, Integer start, Integer limit) {
		if (start != null && start > 0) {
			criteria.setFirstResult(start);
		}
		if (limit != null && limit > 0) {
			criteria.setMaxResults(limit);
		}
		return criteria;
	}
}
