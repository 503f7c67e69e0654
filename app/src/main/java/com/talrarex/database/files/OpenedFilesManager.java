package com.talrarex.database.files;

import com.valdador.pwfl.transaction.support.TransactionWrapper;

/**
 * The records of the Word files users have open: one a file, user and session.
 */
public final class OpenedFilesManager {

	private OpenedFilesManager() {
	}

	/** The record of the file opened by the user in the session, or null when it is not open there. */
	public static OpenedFile isOpen(long fileId, String username, String sessionId) {
		return TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<OpenedFile>) session -> session
				.createQuery("from OpenedFile where fileId = :fileId and username = :username and sessionId = :sessionId", OpenedFile.class)
				.setParameter("fileId", fileId).setParameter("username", username).setParameter("sessionId", sessionId)
				.setMaxResults(1).uniqueResult());
	}

	/** The file the user opened last, or null when none is open. */
	public static OpenedFile getLastOpenedFileForUser(String username) {
		return TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<OpenedFile>) session -> session
				.createQuery("from OpenedFile where username = :username order by dateOfOpen desc, id desc", OpenedFile.class)
				.setParameter("username", username).setMaxResults(1).uniqueResult());
	}

	/** Forgets that the user opened the file in the session, as the file is closed. */
	public static void deleteOpenedFileWhenClose(Long fileId, String username, String sessionId) {
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			session.createQuery("delete from OpenedFile where fileId = :fileId and username = :username and sessionId = :sessionId")
					.setParameter("fileId", fileId).setParameter("username", username).setParameter("sessionId", sessionId)
					.executeUpdate();
		});
	}

	public static void save(OpenedFile openedFile) {
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			session.save(openedFile);
		});
	}

	public static void update(OpenedFile openedFile) {
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			session.update(openedFile);
		});
	}

}
