/*
 * Keeps notifications per receiver in the Notification table through Hibernate. add opens its own
 * session and transaction, while every other query runs inside TransactionWrapper's Hibernate
 * transaction. Each read, count, confirmation and deletion is bound to receiver = the username, so
 * a call reaches only that user's rows. Counting and updating go through the private count and
 * update helpers, which take an HQL condition or a whole statement.
 */
package com.talrarex.util.notifications;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.notifications.Notification;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Stores the notifications the program sends to its users.
 */
public class NotificationManager {

	/**
	 * Created eagerly. The class has no other state, and some methods are static, so callers may
	 * use either form.
	 */
	private static final NotificationManager instance = new NotificationManager();

	public static NotificationManager getInstance() {
		return instance;
	}

	/**
	 * Stores a copy of the notification for the receiver, dated now and not yet confirmed.
	 */
	public static void add(Notification notification, NotificationReceiver receiver) {
		Notification stored = new Notification();
		stored.setSender(notification.getSender());
		stored.setMessage(notification.getMessage());
		// A null failure flag is stored as false.
		stored.setFailure(Boolean.TRUE.equals(notification.getFailure()));
		stored.setReceiver(receiver.getName());
		// Whatever the incoming notification holds, the stored copy starts unconfirmed and is
		// dated at storing time.
		stored.setConfirmed(false);
		stored.setDate(new Date());
		// try-with-resources closes the session even when the save fails.
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			Transaction transaction = session.beginTransaction();
			try {
				session.save(stored);
				transaction.commit();
			} catch (RuntimeException e) {
				// Rolls back so that a failed save leaves nothing behind, then rethrows the
				// exception to the caller.
				transaction.rollback();
				throw e;
			}
		}
	}

	/** The user's notifications not yet confirmed, the newest first. */
	public List<Notification> getToasts(String username) {
		return TransactionWrapper.get().doInHibernateTransaction(session -> {
			// Ordering by id after date keeps notifications that share a date in a fixed order.
			return session.createQuery("from Notification where receiver = :receiver and confirmed = false order by date desc, id desc",
					Notification.class).setParameter("receiver", username).list();
		});
	}

	/** A page of the user's notifications, the newest first. */
	public List<Notification> getNotifications(String username, int start, int limit) {
		return TransactionWrapper.get().doInHibernateTransaction(session -> {
			// For example, start 20 with limit 10 gives the 21st to 30th newest notifications.
			return session.createQuery("from Notification where receiver = :receiver order by date desc, id desc", Notification.class)
					.setParameter("receiver", username).setFirstResult(start).setMaxResults(limit).list();
		});
	}

	public int getCountAllNotifsForUser(String username) {
		// An empty condition counts all of the user's rows.
		return count(username, "");
	}

	public int getCountUnconfirmed(String username) {
		return count(username, " and confirmed = false");
	}

	/** Whether one of the user's notifications not yet confirmed tells of a failure. */
	public boolean isUnconfirmedFailure(String username) {
		return count(username, " and confirmed = false and failure = true") > 0;
	}

	public void confirm(long id, String username) {
		// Because the receiver is also matched, an id that belongs to another user changes
		// nothing.
		update("update Notification set confirmed = true where id = :id and receiver = :receiver", id, username);
	}

	/** The user's notification of that id (none when it is another user's). */
	public List<Notification> getNotificationById(String username, Long id) {
		return TransactionWrapper.get().doInHibernateTransaction(session -> {
			return session.createQuery("from Notification where id = :id and receiver = :receiver", Notification.class)
					.setParameter("id", id).setParameter("receiver", username).list();
		});
	}

	public static void deleteNotification(Long id, String username) {
		update("delete from Notification where id = :id and receiver = :receiver", id, username);
	}

	public static void deleteAllUserNotifications(String username) {
		// A null id makes update skip binding :id, which this statement does not have.
		update("delete from Notification where receiver = :receiver", null, username);
	}

	private static int count(String username, String condition) {
		return TransactionWrapper.get().doInHibernateTransaction(session -> {
			// The condition is appended after the receiver clause, so it must begin with " and".
			// count(*) yields a Long, which is narrowed to int.
			return session.createQuery("select count(*) from Notification where receiver = :receiver" + condition, Long.class)
					.setParameter("receiver", username).uniqueResult().intValue();
		});
	}

	private static void update(String query, Long id, String username) {
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			org.hibernate.query.Query<?> update = session.createQuery(query).setParameter("receiver", username);
			// The id is bound only when given, because the delete-all statement has no :id.
			if (id != null) {
				update.setParameter("id", id);
			}
			update.executeUpdate();
		});
	}
}
