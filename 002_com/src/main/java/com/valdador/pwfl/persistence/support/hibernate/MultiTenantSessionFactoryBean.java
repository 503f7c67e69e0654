/*
 * Exposes one SessionFactory bean that forwards every call to a per-tenant factory chosen at call
 * time from the tenancy context. afterPropertiesSet builds two DynamicMappingSessionFactoryBean
 * instances from different Hibernate config files over the same routing data source. It stores
 * their factories in a static map keyed by tenant identifier and sets up an AOP proxy whose
 * interceptor does the routing. getObject then registers that proxy with HibernateUtil and wraps
 * it once more, so afterPropertiesSet must have run before getObject.
 */
package com.valdador.pwfl.persistence.support.hibernate;

import com.talrarex.database.hibernate.DatabaseVendor;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.tenancy.TenancyContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.ClassPathResource;

public class MultiTenantSessionFactoryBean extends ProxyFactoryBean implements InitializingBean,
    ApplicationContextAware {

    private ApplicationContext applicationContext;
    private String dynamicMappingResourcePattern;
    private String[] packagesToScan;

    private static SessionFactory proxySessionFactory;
    /**
     * The map is static, so it is shared by all instances of this class and can be read by
     * getCurrentTenantSessionFactory without an instance.
     */
    private static final Map<String, SessionFactory> sessionFactories = new HashMap<String, SessionFactory>();

    /**
     * Kept only to supply a Hibernate Configuration when getObject registers the proxy.
     */
    private DynamicMappingSessionFactoryBean dynamicSessionFactoryBean;


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void setDynamicMappingResourcePattern(String dynamicMappingResourcePattern) {
        this.dynamicMappingResourcePattern = dynamicMappingResourcePattern;
    }

    public void setPackagesToScan(String[] packagesToScan) {
        this.packagesToScan = packagesToScan;
    }

    public static SessionFactory getCurrentTenantSessionFactory() {
        // Returns null when the current tenant identifier is neither sharkdb nor valdador.
        return sessionFactories.get(TenancyContext.getTenant().getIdentifier());
    }

    private void initHibernateUtil(SessionFactory sessionFactory, Configuration sfb) {
        Dialect dialect = Dialect.getDialect(sfb.getProperties());
        DatabaseVendor vendor = DatabaseVendor.getInstance(dialect);

        HibernateUtil.init(sessionFactory, dialect, vendor, sfb);
    }

    public void afterPropertiesSet() throws Exception {
        DataSource routingDataSource = applicationContext.getBean("routingDataSource", DataSource.class);
        DynamicMappingSessionFactoryBean sessionFactory1 = new DynamicMappingSessionFactoryBean();
        sessionFactory1.setDynamicMappingResourcePattern(dynamicMappingResourcePattern);
        sessionFactory1.setPackagesToScan(packagesToScan);
        sessionFactory1.setConfigLocation(new ClassPathResource("hibernate.cfg.xml"));
        sessionFactory1.setDataSource(routingDataSource);

        DynamicMappingSessionFactoryBean sessionFactory2 = new DynamicMappingSessionFactoryBean();
        sessionFactory2.setDynamicMappingResourcePattern(dynamicMappingResourcePattern);
        sessionFactory2.setPackagesToScan(packagesToScan);
        sessionFactory2.setConfigLocation(new ClassPathResource("hibernate2.cfg.xml"));
        sessionFactory2.setDataSource(routingDataSource);

        AutowireCapableBeanFactory beanFactory = applicationContext.getAutowireCapableBeanFactory();

        // initializeBean runs Spring's init callbacks, including afterPropertiesSet, so each
        // factory is built here, inside buildSessionFactory with the default tenant set.
        beanFactory.initializeBean(sessionFactory1, "sessionFactory1");
        beanFactory.initializeBean(sessionFactory2, "sessionFactory2");

        dynamicSessionFactoryBean = sessionFactory1;

        // Keys are the tenant identifiers looked up by getCurrentTenantSessionFactory: the factory
        // from hibernate.cfg.xml serves sharkdb, and the one from hibernate2.cfg.xml serves
        // valdador.
        sessionFactories.put("sharkdb", sessionFactory1.getObject());
        sessionFactories.put("valdador", sessionFactory2.getObject());

        // No target is set, so the proxy carries only these interfaces and the interceptor alone
        // produces each result.
        this.setInterfaces(new Class[]{SessionFactory.class, SessionFactoryImplementor.class});
        this.setSingleton(true);
        // every call is routed to the session factory of the current tenant
        this.addAdvice(new MethodInterceptor() {
            @Override
            public Object invoke(MethodInvocation invocation) throws Throwable {
                SessionFactory factory = getCurrentTenantSessionFactory();
                // Called reflectively, so exceptions from the target factory arrive wrapped in
                // InvocationTargetException, which is unwrapped here.
                try {
                    // The method is invoked directly on the chosen factory instead of proceeding
                    // along the chain. For example, openSession under tenant valdador opens a
                    // session on the factory built from hibernate2.cfg.xml.
                    return invocation.getMethod().invoke(factory, invocation.getArguments());
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
            }
        });
    }

    @Override
    public Object getObject() throws BeansException {
        // In singleton mode the superclass returns the same AOP proxy each time. Every call here,
        // however, re-registers it with HibernateUtil using the first factory's configuration and
        // returns a new wrapper.
        SessionFactory proxy = (SessionFactory) super.getObject();

        initHibernateUtil(proxy, dynamicSessionFactoryBean.getConfiguration());
        return proxy(proxy);
    }


    private SessionFactory proxy(SessionFactory sessionFactory) {
        Class<?>[] interfaces = new Class[]{SessionFactoryImplementor.class};   // the proxy is exposed as SessionFactoryImplementor
        SpringSessionFactoryProxy proxy = new SpringSessionFactoryProxy(sessionFactory);
        SessionFactoryImplementor sessionFactoryProxy =
                (SessionFactoryImplementor) Proxy.newProxyInstance(this.getClass().getClassLoader(), interfaces, proxy);
        proxy.init(sessionFactoryProxy);
        return sessionFactoryProxy;
    }

}
