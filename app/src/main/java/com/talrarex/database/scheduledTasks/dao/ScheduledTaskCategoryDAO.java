/*
 * Reads and saves scheduled task categories by id or name, and lists or counts the tasks of one
 * category with ScheduledTasksTableDAO's filters. Methods taking a session use the caller's;
 * getByName(String) and save(category) run the same call inside TransactionWrapper's Hibernate
 * transaction. Listing and counting both add ofCategory to the same base criteria, so a count
 * always matches the rows a page is cut from.
 */
package com.talrarex.database.scheduledTasks.dao;

import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * The categories of scheduled tasks, and the tasks of a category. The methods without a session run
 * in the current transaction, or in their own when there is none.
 */
public final class ScheduledTaskCategoryDAO {

	private ScheduledTaskCategoryDAO() {
	}

	public static ScheduledTaskCategory get(Session session, Long id) {
		return session.get(ScheduledTaskCategory.class, id);
	}

	public static ScheduledTaskCategory getByName(Session session, String name) {
		// Hibernate's uniqueResult gives null when no category has the name and throws when
		// several do.
		return (ScheduledTaskCategory) session.createCriteria(ScheduledTaskCategory.class)
				.add(Restrictions.eq("name", name))
				.uniqueResult();
	}

	public static ScheduledTaskCategory getByName(String name) {
		return TransactionWrapper.get().doInHibernateTransaction((Session session) -> getByName(session, name));
	}

	public static void save(Session session, ScheduledTaskCategory category) {
		session.save(category);
	}

	public static void save(ScheduledTaskCategory category) {
		// The cast picks the HibernateRunnable overload, as save returns nothing.
		TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateRunnable) session -> save(session, category));
	}

	/** As {@link ScheduledTasksTableDAO#getWithParameters}, of the category (null: of none). */
	@SuppressWarnings("unchecked")
	public static List<ScheduledTasksTable> getTasksWithParameters(Session session, Long categoryId, String query,
			Boolean active, Boolean processing, Order order, Integer start, Integer limit) {
		// Paging follows ScheduledTasksTableDAO.page: null or non-positive start and limit are
		// ignored, so start 20 and limit 10 give rows 21 to 30.
		Criteria criteria = ofCategory(ScheduledTasksTableDAO.criteria(session, query, active, processing), categoryId)
				.addOrder(order);
		return (List<ScheduledTasksTable>) ScheduledTasksTableDAO.page(criteria, start, limit).list();
	}

	public static Long countTaskWithParametr(Session session, Long categoryId, String query, Boolean active,
			Boolean processing) {
		// No order or page here, so this is the total behind the pages.
		return (Long) ofCategory(ScheduledTasksTableDAO.criteria(session, query, active, processing), categoryId)
				.setProjection(Projections.rowCount())
				.uniqueResult();
	}

	private static Criteria ofCategory(Criteria criteria, Long categoryId) {
		// A null id matches tasks without a category, not every task.
		return criteria.add(categoryId == null ? Restrictions.isNull("category") : Restrictions.eq("category.id", categoryId));
	}
}
