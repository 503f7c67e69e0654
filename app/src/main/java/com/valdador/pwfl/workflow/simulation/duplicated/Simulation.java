package com.valdador.pwfl.workflow.simulation.duplicated;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.XpdlPackageManager;

import javax.servlet.ServletConfig;
import javax.sql.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.io.FileUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.PostgreSQL10Dialect;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The simulation this copy of the package runs for. Each simulation loads the package again with
 * its own class loader, so each holds its own instance; the program's own copy runs no simulation,
 * and its instance has neither id nor context. A simulation has its own engine, its own in-memory
 * database (H2 speaking the program's PostgreSQL), its own XPDL repository with its translation bundles and its own Spring
 * context (shark-simulation/simulation-context.xml).
 */
public final class Simulation {

	private static final Simulation INSTANCE = new Simulation();

	private String id;
	private SimulationContext context;
	private DataSource dataSource;
	private Dialect dialect;
	private ServletConfig config;
	private GenericWebApplicationContext applicationContext;
	private File xpdlRepository;

	private Simulation() {
	}

	public static Simulation getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts the simulation of this class loader: called by the program's SimulationProxy, with the
	 * servlet configuration the simulation's DispatcherServlet runs in and the messaging template of
	 * the program's pages.
	 */
	public static SimulationContext start(String id, ServletConfig config, SimpMessagingTemplate messagingTemplate) throws Exception {
		SimulationUtils.assertIsInSimulation();
		INSTANCE.id = id;
		INSTANCE.config = config;
		JdbcDataSource h2 = new JdbcDataSource();
		h2.setURL("jdbc:h2:mem:simulation-" + id + ";MODE=PostgreSQL;DB_CLOSE_DELAY=-1");
		INSTANCE.dataSource = h2;
		INSTANCE.dialect = new PostgreSQL10Dialect();
		INSTANCE.xpdlRepository = Files.createTempDirectory("simulation-" + id).toFile();
		XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH = INSTANCE.xpdlRepository.getAbsolutePath();

		GenericWebApplicationContext applicationContext = new GenericWebApplicationContext(config.getServletContext());
		applicationContext.setClassLoader(Simulation.class.getClassLoader());
		applicationContext.getBeanFactory().registerSingleton("brokerMessagingTemplate", messagingTemplate);
		new XmlBeanDefinitionReader(applicationContext).loadBeanDefinitions("classpath:shark-simulation/simulation-context.xml");
		applicationContext.refresh();
		INSTANCE.applicationContext = applicationContext;
		INSTANCE.context = applicationContext.getBean(SimulationContext.class);
		// the simulation's own XPDL bundles (xpdlMessages), in its repository, as the program's start makes its own
		I18Nxpdl.initialize(new File(INSTANCE.xpdlRepository, "bundles").getPath());
		return INSTANCE.context;
	}

	/** Closes the simulation's context, drops its database and deletes its XPDL repository. */
	public static void close() throws Exception {
		if (INSTANCE.applicationContext != null) {
			INSTANCE.applicationContext.close();
		}
		try (Connection connection = INSTANCE.dataSource.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("SHUTDOWN");
		}
		FileUtils.deleteQuietly(INSTANCE.xpdlRepository);
	}

	public String getId() {
		return id;
	}

	public SimulationContext getContext() {
		return context;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public Dialect getDialect() {
		return dialect;
	}

	public ServletConfig getConfig() {
		return config;
	}

	/** Runs a call of a simulation's bean with the simulation's class loader as the thread's context class loader. */
	public static class ThreadContextClassLoaderInterceptor implements MethodInterceptor {

		@Override
		public Object invoke(MethodInvocation invocation) throws Throwable {
			Thread thread = Thread.currentThread();
			ClassLoader previous = thread.getContextClassLoader();
			thread.setContextClassLoader(Simulation.class.getClassLoader());
			try {
				return invocation.proceed();
			} finally {
				thread.setContextClassLoader(previous);
			}
		}
	}

}
