/*
 * Looks up outside database connections by name through Hibernate, each call opening and closing a
 * session of its own.
 */
package com.talrarex.CUF.database.externalDBConf;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.List;

import org.hibernate.Session;

/**
 * Reads the outside databases' connections.
 */
public final class ExternalDBConfManager {

	private ExternalDBConfManager() {
	}

	public static List<ExternalDBConf> getExternalDBConfForName(String name) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			// Matches the name exactly; the list comes in id order and is empty when nothing
			// matches.
			return session.createQuery("from ExternalDBConf where name = :name order by id", ExternalDBConf.class)
					.setParameter("name", name).list();
		}
	}
}
