/*
 * Builds a single Hibernate SessionFactory when the class is first loaded, from the classpath file
 * /DMhibernate.cfg.xml with the shared DataSource injected. It then derives the SQL Dialect and
 * DatabaseVendor from the same properties. If any step fails, the error is logged and
 * ExceptionInInitializerError is thrown, so the class cannot be used afterwards. getSession
 * returns the factory's current session, and tableExists runs a JDBC existence check inside a
 * transaction on that session.
 */
package com.talrarex.DelegacjeModule.util;

import com.talrarex.database.hibernate.DatabaseVendor;
import com.talrarex.database.hibernate.JdbcTableManager;
import com.valdador.pwfl.database.DataSourceFactory;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;

public class DMHibernateUtil {
	public static Logger log = Logger.getLogger(DMHibernateUtil.class);

    private static final Configuration configuration;
    private static final String configurationFilePath = "/DMhibernate.cfg.xml";
    private static final DatabaseVendor databaseVendor;
    private static final Dialect dialect;
    private static final SessionFactory sessionFactory;

    static {
        try {
            configuration = new Configuration().configure(configurationFilePath);
            // The DataSource object must be placed in the properties before buildSessionFactory,
            // because the factory reads them when it is built.
            configuration.getProperties().put("hibernate.connection.datasource", DataSourceFactory.getDataSource());
            sessionFactory = configuration.buildSessionFactory();
            // Reads the dialect named in the configured properties, so the XML must name one, and
            // the vendor is chosen from that dialect.
            dialect = Dialect.getDialect(configuration.getProperties());
            databaseVendor = DatabaseVendor.getInstance(dialect);
        } catch (Throwable ex) {
            log.error("Initial SessionFactory creation failed. "+ex.getMessage(),ex);
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static String getConfigurationFilePath() {
        return configurationFilePath;
    }

    public static DatabaseVendor getDatabaseVendor() {
        return databaseVendor;
    }

    public static Dialect getDialect() {
        return dialect;
    }

    /**
     * Uses getCurrentSession, so the session returned depends on the current-session context set
     * in the Hibernate configuration, and repeated calls in the same context return the same
     * session.
     */
    public static Session getSession() {
        return sessionFactory.getCurrentSession();
    }

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Passes the session's JDBC connection to a JdbcTableManager through doWork, commits, and then
     * reads the flag the manager recorded.
     */
    public static boolean tableExists(String tableName) throws HibernateException {

        JdbcTableManager jdbcTableManager = new JdbcTableManager(tableName);

        Session session = null;
        Transaction transaction = null;
        try {
            session = getSession();
            transaction = session.beginTransaction();

            session.doWork(jdbcTableManager);

            transaction.commit();
        } catch (HibernateException he) {
            // On a HibernateException the rollback is attempted, and a failing rollback is only
            // logged, so the original exception is still the one rethrown. Other exception types
            // skip the rollback.
            log.error(he.getMessage(),he);
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (HibernateException he1) {
                log.error(he1.getMessage(),he1);
            }
            throw he;
        }

        // Reached only after a successful commit, so the result comes from a completed check.
        return jdbcTableManager.isExists();
    }

}
