package com.talrarex.util.notifications;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.notifications.Notification;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Stores the notifications the program sends to its users.
 */
public class NotificationManager {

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
		stored.setFailure(Boolean.TRUE.equals(notification.getFailure()));
		stored.setReceiver(receiver.getName());
		stored.setConfirmed(false);
		stored.setDate(new Date());
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			Transaction transaction = session.beginTransaction();
			try {
				session.save(stored);
				transaction.commit();
			} catch (RuntimeException e) {
				transaction.rollback();
				throw e;
			}
		}
	}
}
