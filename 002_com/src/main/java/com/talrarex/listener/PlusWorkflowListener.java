/*
 * Boots the platform when the web application starts, tears it down at shutdown, and passes HTTP
 * session creation and destruction to SessionManager. Startup follows a fixed order: load-time
 * weaving, configuration and tenant registry, logging, the Shark engine under the default tenant,
 * then the Spring web context and PlusWorkflow. Any failure is logged and rethrown, with checked
 * exceptions wrapped in RuntimeException, so the container sees the deployment fail.
 */
package com.talrarex.listener;

import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.SessionManager;
import com.valdador.pwfl.tenancy.SharkProperties;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.TenantRegistry;
import com.valdador.pwfl.tenancy.config.Configuration;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.enhydra.shark.Shark;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.weaving.AspectJWeavingEnabler;
import org.springframework.context.weaving.DefaultContextLoadTimeWeaver;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.util.Log4jWebConfigurer;

public class PlusWorkflowListener extends ContextLoaderListener
		implements HttpSessionListener {

	private static final Logger logger = LoggerFactory.getLogger(PlusWorkflowListener.class);
	
	private DefaultContextLoadTimeWeaver weaver;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			long starTime = System.currentTimeMillis();
			
			// Weaving is registered before the later steps load their classes, since only classes
			// loaded afterwards can be woven.
			initLoadTimeWeaving();
			Configuration.init();
			TenantRegistry.init();
			
			Log4jWebConfigurer.initLogging(event.getServletContext());
			initializeSharkEngine(event);
			
			initWebApplicationContext(event.getServletContext());
			PlusWorkflow.configure(event.getServletContext());
			
			long endTime = System.currentTimeMillis();
			
			// Integer division drops the fraction, so a start of 2,750 ms logs 2 seconds.
			long seconds = (endTime - starTime) / 1000;
			logger.debug("Czas uruchamiania systemu: {} sek.", seconds);
			
		} catch (RuntimeException e) {
			LoggerFactory.getLogger(this.getClass()).error("", e);
			throw e;
		} catch (Error e) {
			LoggerFactory.getLogger(this.getClass()).error("", e);
			throw e;
		} catch (Exception e) {
			LoggerFactory.getLogger(this.getClass()).error("", e);
			throw new RuntimeException(e);
		}
	}

	private void initializeSharkEngine(ServletContextEvent event) {
		// The default database becomes the current tenant before the Shark properties are read and
		// the engine is configured.
		TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
		String sharkConfPath = event.getServletContext().getInitParameter("Shark_Conf");
		File sharkConf = new File(sharkConfPath);
		// A relative Shark_Conf value is resolved inside the deployed application. For example,
		// conf/x.conf becomes the real path of /conf/x.conf.
		if (!sharkConf.isAbsolute()) {
			sharkConf = new File(event.getServletContext().getRealPath("/"+sharkConfPath));
		}
		SharkProperties.init(sharkConf);
		Shark.configure(SharkProperties.getProperties());
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// Workflow shutdown runs before the Spring context closes, and the weaver is released
		// last, reversing the startup order.
		PlusWorkflow.shutdown();
		super.contextDestroyed(event);
		Log4jWebConfigurer.shutdownLogging(event.getServletContext());
		destroyLoadTimeWeaving();
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		SessionManager.onCreate(event);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		SessionManager.onDestroy(event);
	}

	private void initLoadTimeWeaving() {
		ClassLoader classLoader = this.getClass().getClassLoader();
		weaver = new DefaultContextLoadTimeWeaver(classLoader);
		AspectJWeavingEnabler.enableAspectJWeaving(weaver, classLoader);
	}

	private void destroyLoadTimeWeaving() {
		// Relies on contextInitialized having reached initLoadTimeWeaving, because weaver is only
		// assigned there.
		weaver.destroy();
	}

}
