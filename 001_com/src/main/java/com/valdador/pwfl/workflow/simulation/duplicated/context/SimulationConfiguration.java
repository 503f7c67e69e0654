/*
 * Builds the Spring web context for one simulation. It creates a Hibernate session factory on the
 * simulation's data source and dialect, a primary Hibernate transaction manager over that factory,
 * and a Shark transaction manager. A bean post-processor wraps beans whose classes come from the
 * duplicated package in proxies that carry a thread context class loader interceptor. The MVC
 * setup prefixes every controller mapping with the simulation id and starts a dispatcher servlet
 * named after it. Most bean methods read the shared `Simulation.getInstance()`, so a current
 * simulation must exist while this context is built.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context;

import com.talrarex.database.hibernate.DatabaseVendor;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.plugin.framework.web.mvc.support.DelegatingServletConfig;
import com.valdador.pwfl.persistence.support.hibernate.SpringSessionFactory;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactionManagerImpl;
import com.valdador.pwfl.web.util.PlusworkflowObjectMapper;
import com.valdador.pwfl.workflow.simulation.delegated.SimulationClassLoaderImpl;
import com.valdador.pwfl.workflow.simulation.duplicated.Simulation;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import javax.servlet.ServletException;

import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.boot.model.naming.ImplicitNamingStrategyLegacyJpaImpl;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Import(PlusworkflowObjectMapper.class)
public class SimulationConfiguration extends WebMvcConfigurationSupport {

    static {
        // Runs once when the class is first loaded, before any bean method, so the simulation
        // check guards all configuration below.
        SimulationUtils.assertIsInSimulation();
    }

    @Bean
    @SuppressWarnings("deprecation")
    public SessionFactory sessionFactory() {
        var simulation = Simulation.getInstance();
        // The builder gets this class's class loader, so the XML resource and mapped classes are
        // looked up through it.
        LocalSessionFactoryBuilder configuration = new LocalSessionFactoryBuilder(simulation.getDataSource(), getClass().getClassLoader());
        var resourceName = "shark-simulation/hibernate/simulation-persistence.cfg.xml";
        configuration.configure(resourceName);
        var props = configuration.getProperties();
        // These entries are put after `configure`, so they replace any same-named properties the
        // XML resource set.
        props.put("hibernate.connection.datasource", simulation.getDataSource());
        props.put("hibernate.dialect", simulation.getDialect());
        configuration.setImplicitNamingStrategy(new ImplicitNamingStrategyLegacyJpaImpl());
        var sessionFactory = configuration.buildSessionFactory();
        var databaseVendor = DatabaseVendor.getInstance(simulation.getDialect());
        // `HibernateUtil` is given the raw factory and the builder, while Spring receives the
        // proxied factory returned below.
        HibernateUtil.init(sessionFactory, simulation.getDialect(), databaseVendor, configuration);
        return SpringSessionFactory.proxy(sessionFactory);
    }

    @Bean
    @Primary
    public HibernateTransactionManager transactionManager(@Autowired SessionFactory sessionFactory) {
        return new HibernateTransactionManager(sessionFactory);
    }

    @Bean
    public SharkTransactionManager sharkTransactionManager() {
        return new SharkTransactionManagerImpl();
    }

    @Bean
    public BeanPostProcessor beanPostProcessor() {
        return new BeanPostProcessor() {
            @Override
            public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
                var beanClassName = bean.getClass().getName();
                var beanInSimulation = SimulationClassLoaderImpl.isFromDuplicatedPackage(beanClassName);
                if (!beanInSimulation) {
                    return bean; //bean not from simulation
                }
                var proxyFactory = new ProxyFactory(bean);
                // Each call on the proxy passes through this interceptor before reaching the
                // wrapped bean.
                proxyFactory.addAdvice(new Simulation.ThreadContextClassLoaderInterceptor());
                var classLoader = Simulation.class.getClassLoader();
                // The proxy class is defined in the loader that loaded `Simulation`.
                return proxyFactory.getProxy(classLoader);
            }
        };
    }

    @Override
    public void configureViewResolvers(ViewResolverRegistry registry) {
        // The suffix is empty, so a view name must carry its own leading slash and extension:
        // "/form.jsp" resolves to "/pages/form.jsp".
        registry.jsp("/pages", "");
    }

    @Override
    protected RequestMappingHandlerMapping createRequestMappingHandlerMapping() {
        var mapping = new RequestMappingHandlerMapping();
        var prefix = "/" + Simulation.getInstance().getId();
        // With simulation id "abc", a controller mapped to "/process" answers at "/abc/process".
        mapping.setPathPrefixes(Map.of(prefix, clazz -> true)); //prefix applies to every controller
        return mapping;
    }

    @Bean
    public DispatcherServlet dispatcherServlet(@Autowired WebApplicationContext webApplicationContext) throws ServletException {
        var dispatcherServlet = new DispatcherServlet(webApplicationContext);
        // The context is not published as a servlet context attribute and no request events are
        // fired.
        dispatcherServlet.setPublishContext(false);
        dispatcherServlet.setPublishEvents(false);
        var simulation = Simulation.getInstance();
        // The servlet is named by the simulation id and uses the servlet context from the
        // simulation's config.
        var servletConfig = new DelegatingServletConfig(simulation.getId(), simulation.getConfig().getServletContext());
        // `init` is called here, during bean creation, rather than by a servlet container.
        dispatcherServlet.init(servletConfig);
        return dispatcherServlet;
    }
}
