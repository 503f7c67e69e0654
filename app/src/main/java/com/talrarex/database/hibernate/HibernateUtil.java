package com.talrarex.database.hibernate;

import com.valdador.pwfl.util.SpringContext;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;

/**
 * The program's Hibernate session factory, its dialect and database vendor. A session factory
 * bean that builds its own factory hands it in through init; otherwise the factory of the Spring
 * context is used.
 */
public final class HibernateUtil {

	private static SessionFactory sessionFactory;
	private static Dialect dialect;
	private static DatabaseVendor databaseVendor;
	private static Configuration configuration;

	private HibernateUtil() {
	}

	public static synchronized void init(SessionFactory sessionFactory, Dialect dialect, DatabaseVendor databaseVendor,
			Configuration configuration) {
		HibernateUtil.sessionFactory = sessionFactory;
		HibernateUtil.dialect = dialect;
		HibernateUtil.databaseVendor = databaseVendor;
		HibernateUtil.configuration = configuration;
	}

	public static synchronized SessionFactory getSessionFactory() {
		// a restart of the web application closes the factory it had: its successor is the new context's
		if (sessionFactory == null || sessionFactory.isClosed()) {
			SessionFactory factory = SpringContext.getBean(SessionFactory.class);
			Dialect factoryDialect = factory.unwrap(SessionFactoryImplementor.class).getJdbcServices().getDialect();
			init(factory, factoryDialect, DatabaseVendor.getInstance(factoryDialect), null);
		}
		return sessionFactory;
	}

	/**
	 * The session bound to the current transaction; without one, a new session that closes when the
	 * transaction the caller begins on it ends (as a thread's current session does).
	 */
	public static Session getSession() {
		try {
			return getSessionFactory().getCurrentSession();
		} catch (HibernateException e) {
			return getSessionFactory().withOptions().autoClose(true).openSession();
		}
	}

	public static Dialect getDialect() {
		getSessionFactory();
		return dialect;
	}

	public static DatabaseVendor getDatabaseVendor() {
		getSessionFactory();
		return databaseVendor;
	}

	public static Configuration getConfiguration() {
		return configuration;
	}
}
