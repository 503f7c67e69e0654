/*
 * Builds the Hibernate session factory by taking over LocalSessionFactoryBean's build step. It
 * puts the data source on the builder, along with a dialect chosen from the configured database
 * type. It then adds the XML mappings found by a resource pattern and builds the factory while the
 * default tenant is set in TenancyContext. The built factory is registered with HibernateUtil
 * together with its dialect and vendor. The bean returns a JDK proxy implementing
 * SessionFactoryImplementor, which forwards calls to a SpringSessionFactoryProxy handler around
 * the real factory.
 */
package com.valdador.pwfl.persistence.support.hibernate;

import com.talrarex.database.hibernate.DatabaseVendor;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.persistence.support.hibernate.mapping.DynamicXmlMappingLoader;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Configuration;

import java.lang.reflect.Proxy;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.orm.hibernate4.LocalSessionFactoryBuilder;
import org.springframework.util.StringUtils;

/**
 * LocalSessionFactoryBean Spring class replacement, instead of manually
 * putting dialect we use the configured database type to recognize which
 * database is currently in use. Additionally loads dynamic XML mappings
 * and returns a proxied session factory.
 */
public class DynamicMappingSessionFactoryBean extends LocalSessionFactoryBean {	
	
	private DataSource dataSource;
	
	private String dynamicMappingResourcePattern;
	
	/**
	 * These column names are passed to every DynamicXmlMappingLoader and stay null unless their
	 * setters are called.
	 */
	private String idColumnName;
	
	private String versionColumnName;
	
	private PathMatchingResourcePatternResolver resourcePatternResolver;
	
	/**
	 * Create a new DynamicMappingSessionFactoryBean.
	 */
	public DynamicMappingSessionFactoryBean() {
		this.resourcePatternResolver = new PathMatchingResourcePatternResolver();
	}	
	
	
	/**
	 * This overrides the superclass setter without calling it, so the data source reaches
	 * Hibernate only through the properties written in setDataSource(LocalSessionFactoryBuilder).
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}	
	
	/**
	 * Set the resource pattern of dynamic XML mapping files which are
	 * added to the configuration when the session factory is built.
	 */
	public void setDynamicMappingResourcePattern(String dynamicMappingResourcePattern) {
		this.dynamicMappingResourcePattern = dynamicMappingResourcePattern;
	}	
	
    public void setIdColumnName(String idColumnName) {
        this.idColumnName = idColumnName;
    }
	
    public void setVersionColumnName(String versionColumnName) {
        this.versionColumnName = versionColumnName;
    }	
	
	
	
	@Override
	protected SessionFactory buildSessionFactory(LocalSessionFactoryBuilder sfb) {
		// Properties and mappings must be on the builder before buildSessionFactory, which reads
		// them.
		manageSessionFactoryProperties(sfb);
		// A null or blank pattern skips dynamic mappings entirely.
		if(StringUtils.hasText(dynamicMappingResourcePattern)) {
			processDynamicMappingFiles(dynamicMappingResourcePattern, sfb);
		}
		TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
		
		// session factory is built within the default tenant's context
		SessionFactory sessionFactory;
		try {
			sessionFactory = sfb.buildSessionFactory();
			initHibernateUtil(sessionFactory, sfb);
		} finally {
			// Clearing in finally keeps the default tenant from staying on the thread after the
			// build, including when the build throws.
			TenancyContext.clear();
		}
		return proxy(sessionFactory);
	}
	
	private void manageSessionFactoryProperties(LocalSessionFactoryBuilder sfb) {
		setDataSource(sfb);
		setHibernateDialect(sfb);
	}

	private void setDataSource(LocalSessionFactoryBuilder sfb) {
		sfb.getProperties().put("connection.datasource", dataSource);
		// The data source is stored under both the short key and the hibernate.-prefixed key, and
		// the dialect below is set the same way.
		sfb.getProperties().put("hibernate.connection.datasource", dataSource);
	}

	private void setHibernateDialect(LocalSessionFactoryBuilder sfb) {
		Configuration config = Configuration.getInstance();
		String databaseType = config.getDatabaseType();
		// Only postgres, mssql and oracle are recognised. Any other type leaves the dialect
		// properties as the builder already has them.
		if ("postgres".equals(databaseType)) {							
			sfb.setProperty("dialect", "org.hibernate.dialect.PostgreSQLDialect");
			sfb.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");				
		} else if ("mssql".equals(databaseType)) {													
			sfb.setProperty("dialect", "org.hibernate.dialect.SQLServerDialect");
			sfb.setProperty("hibernate.dialect", "org.hibernate.dialect.SQLServerDialect");				
		} else if ("oracle".equals(databaseType)) {
			sfb.setProperty("dialect", "org.hibernate.dialect.OracleDialect");
			sfb.setProperty("hibernate.dialect", "org.hibernate.dialect.OracleDialect");				
		}
	}

	private void processDynamicMappingFiles(String pattern, org.hibernate.cfg.Configuration configuration) {
		try {
			Resource[] mappings = resourcePatternResolver.getResources(pattern);
			for (Resource mapping : mappings) {
				final DynamicXmlMappingLoader loader = new DynamicXmlMappingLoader(
						mapping, idColumnName, versionColumnName);
				loader.addMapping(configuration);
			}
		} catch (Exception e) {
			// A failure in either the resource lookup or any loader aborts the whole build, with
			// the pattern in the message.
			throw new RuntimeException("Could not load dynamic mappings with pattern [" + pattern + "]", e);
		}		
	}	
	
	private void initHibernateUtil(SessionFactory sessionFactory,
			LocalSessionFactoryBuilder sfb) {
		// The dialect is resolved from the builder's properties, so it reflects what
		// setHibernateDialect wrote.
		Dialect dialect = Dialect.getDialect(sfb.getProperties());
		DatabaseVendor vendor = DatabaseVendor.getInstance(dialect);
        HibernateUtil.init(sessionFactory, dialect, vendor, sfb);		
	}	
	
	private SessionFactory proxy(SessionFactory sessionFactory) {
		Class<?>[] interfaces = new Class<?>[] { SessionFactoryImplementor.class };
		SpringSessionFactoryProxy proxy = new SpringSessionFactoryProxy(sessionFactory);
		SessionFactoryImplementor sessionFactoryProxy = (SessionFactoryImplementor) Proxy.newProxyInstance(this
				.getClass().getClassLoader(), interfaces, proxy);
		// The handler receives the proxy it backs only after the proxy exists, because the proxy
		// cannot be created before its handler.
		proxy.init(sessionFactoryProxy);		
		return sessionFactoryProxy;
	}	
}
