package com.talrarex.database.virtualtables;

import com.talrarex.database.hibernate.HibernateUtil;

/**
 * Saves the virtual tables' entities in the session of the running transaction.
 */
public final class Hibernator {

	private Hibernator() {
	}

	public static void save(Object entity) {
		HibernateUtil.getSession().saveOrUpdate(entity);
	}
}
