/*
 * Spring factory bean that builds a Hibernate SessionFactory after adding three things to the
 * builder: the data source, a dialect chosen by database type, and XML mappings found by a
 * resource pattern. The factory is built while the tenancy context points at the configured
 * default database, and the context is cleared afterwards even on failure. The built factory is
 * registered with HibernateUtil together with its dialect and vendor. It is then returned wrapped
 * in a JDK proxy backed by SpringSessionFactoryProxy.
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

public class DynamicMappingSessionFactoryBean extends LocalSessionFactoryBean {

    /**
     * Put into the builder properties under both datasource keys before each build.
     */
    private DataSource dataSource;
    private String dynamicMappingResourcePattern;
    private String idColumnName;
    private String versionColumnName;
    private PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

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
        // Properties are set first, so the dialect is already present when initHibernateUtil reads
        // it back from the same builder.
        manageSessionFactoryProperties(sfb);

        // Without a pattern, no dynamic mappings are added and only mappings from the rest of the
        // configuration are used.
        if (StringUtils.hasText(dynamicMappingResourcePattern)) {
            processDynamicMappingFiles(dynamicMappingResourcePattern, sfb);
        }

        // Any lookup of the current tenant made during the build therefore resolves to the default
        // database.
        TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());

        SessionFactory sessionFactory;
        try {
            sessionFactory = sfb.buildSessionFactory();

            initHibernateUtil(sessionFactory, sfb);
        } finally {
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
        sfb.getProperties().put("hibernate.connection.datasource", dataSource);
    }

    private void setHibernateDialect(LocalSessionFactoryBuilder sfb) {
        Configuration config = Configuration.getInstance();
        String databaseType = config.getDatabaseType();
        // Both the short key and the hibernate.-prefixed key are set. For any other type neither
        // is touched, and the dialect must come from the rest of the configuration.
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

    /**
     * Accepts the builder through its Hibernate Configuration base type. Each matching resource
     * gets its own loader with the configured id and version column names, and the first failure
     * aborts the build, wrapped in an exception that names the pattern.
     */
    private void processDynamicMappingFiles(String pattern, org.hibernate.cfg.Configuration configuration) {
        try {
            Resource[] mappings = resourcePatternResolver.getResources(pattern);

            for (Resource mapping : mappings) {
                DynamicXmlMappingLoader loader = new DynamicXmlMappingLoader(mapping,
                    idColumnName, versionColumnName);

                loader.addMapping(configuration);
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not load dynamic mappings with pattern [" + pattern + "]", e);
        }
    }

    private void initHibernateUtil(SessionFactory sessionFactory, LocalSessionFactoryBuilder sfb) {
        // Dialect.getDialect resolves the dialect from the hibernate.dialect property of the
        // builder.
        Dialect dialect = Dialect.getDialect(sfb.getProperties());
        DatabaseVendor vendor = DatabaseVendor.getInstance(dialect);

        HibernateUtil.init(sessionFactory, dialect, vendor, sfb);
    }

    private SessionFactory proxy(SessionFactory sessionFactory) {
        Class<?>[] interfaces = new Class[]{SessionFactoryImplementor.class};   // the proxy is exposed as SessionFactoryImplementor
        SpringSessionFactoryProxy proxy = new SpringSessionFactoryProxy(sessionFactory);
        SessionFactoryImplementor sessionFactoryProxy =
            (SessionFactoryImplementor) Proxy.newProxyInstance(this.getClass().getClassLoader(), interfaces, proxy);
        // The handler can receive its own proxy only after newProxyInstance returns, hence the
        // separate init call.
        proxy.init(sessionFactoryProxy);
        return sessionFactoryProxy;
    }

}
