/*
 * Runs inside the deployed Spring application as a bean definition registry post-processor and
 * exports each service listed in the archive's properties resource over RMI. It reads the resource
 * from the classpath, groups the class and interface keys by service name, and registers one RMI
 * registry factory on a fixed port. For each service it then registers a bean of the
 * implementation class and an RmiServiceExporter that binds that bean to the registry under the
 * service name. The resource is found through the application context, so setApplicationContext
 * must run before postProcessBeanDefinitionRegistry.
 */
package com.valdador.pwfl.it.impl.extension.remote.container;

import com.valdador.pwfl.it.extension.general.DeploymentResource;
import com.valdador.pwfl.it.impl.extension.remote.RemoteServicesArchiveProcessor;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.remoting.rmi.RmiRegistryFactoryBean;
import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.stereotype.Component;

@Component
@DeploymentResource
public class RmiServicesRegistrar implements BeanDefinitionRegistryPostProcessor, ApplicationContextAware {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Used only to locate the properties resource.
	 */
	private ApplicationContext context;

	/**
	 * The test-side accessor builds its rmi URL with this same port.
	 */
	public static final int RMI_PORT = 1199;

	/**
	 * Bean name of the registry factory, which every exporter references.
	 */
	private static final String RMI_REGISTRY = "rmiServicesRegistry";

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;
	}

	/**
	 * Group 1 takes the service name and group 2 the suffix; for example
	 * service.com.example.Foo.class gives com.example.Foo and .class.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\bservice.\\b(.*)(\\b.class\\b|\\b.interface\\b)");

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		Resource resource = context.getResource("classpath:"+RemoteServicesArchiveProcessor.FILENAME);
		// Without the resource nothing is registered, not even the registry.
		if (!resource.exists()) {
			logger.info("Rmi services file [{}] not found in classpath", RemoteServicesArchiveProcessor.FILENAME);
			return;
		}
		try {
			Properties properties = PropertiesLoaderUtils.loadProperties(resource);
			Collection<RmiServiceInfo> services = readServicesInfo(properties);
			// The registry the exporters bind to; one the context created is unexported when it closes, so a
			// restart's context creates it again (the old one would read the stubs with the stopped class loader).
			GenericBeanDefinition registryDefinition = new GenericBeanDefinition();
			registryDefinition.setBeanClass(RmiRegistryFactoryBean.class);
			registryDefinition.getPropertyValues().addPropertyValue("port", RMI_PORT);
			registry.registerBeanDefinition(RMI_REGISTRY, registryDefinition);
			for (RmiServiceInfo service : services) {
				registerAsRmiService(service, registry);
			}
		} catch (IOException e) {
			// The resource name is kept in the message so a load failure points to the file.
			throw new RuntimeException("Could not load properties from [" + resource + "]", e);
		}

	}

	/**
	 * Merges the two keys of each service into one entry; a service that has only one of them
	 * keeps null in the other field.
	 */
	private Collection<RmiServiceInfo> readServicesInfo(Properties properties) {
		Map<String, RmiServiceInfo> services = new HashMap<>();

		for (String propertyName : properties.stringPropertyNames()) {
			Matcher matcher = PATTERN.matcher(propertyName);
			if (matcher.matches()) {
				String serviceName = matcher.group(1);
				RmiServiceInfo info = services.get(serviceName);
				if (info == null) {
					info = new RmiServiceInfo();
					info.name = serviceName;
					services.put(serviceName, info);
				}
				// The suffix, not the regex group, decides which field gets the value.
				if (propertyName.endsWith(".class")) {
					info.className = properties.getProperty(propertyName);
				} else if (propertyName.endsWith(".interface")) {
					info.interfaceName = properties.getProperty(propertyName);
				}
			}
		}
		// Services come back in HashMap order, not in file order.
		return services.values();
	}

	/**
	 * The implementation bean's id is the service name, and the exporter is registered under that
	 * name plus .RMIEXPORT; the exporter reaches the implementation through a bean reference, so
	 * Spring creates the implementation before exporting it.
	 */
	private void registerAsRmiService(RmiServiceInfo serviceInfo, BeanDefinitionRegistry registry) {
		GenericBeanDefinition serviceDefinition = new GenericBeanDefinition();
		serviceDefinition.setBeanClassName(serviceInfo.className);

		GenericBeanDefinition rmiDefinition = new GenericBeanDefinition();
		rmiDefinition.setBeanClass(RmiServiceExporter.class);
		MutablePropertyValues properties = rmiDefinition.getPropertyValues();
		properties.addPropertyValue("serviceName", serviceInfo.name);
		properties.addPropertyValue("service", new RuntimeBeanReference(serviceInfo.name));
		// The interface is given as a class name string, which Spring converts to a Class when it
		// sets the property.
		properties.addPropertyValue("serviceInterface", serviceInfo.interfaceName);
		properties.addPropertyValue("registry", new RuntimeBeanReference(RMI_REGISTRY));

		// register the service bean and its RMI exporter
		registry.registerBeanDefinition(serviceInfo.name, serviceDefinition);
		registry.registerBeanDefinition(serviceInfo.name + ".RMIEXPORT", rmiDefinition);
		// The log shows localhost, while clients build the URL with the host from the HTTP
		// context.
		logger.info("Service [{}] exported as RMI under rmi://localhost:{}/{}", serviceInfo, RMI_PORT, serviceInfo.name);
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}

	/**
	 * Mutable holder that readServicesInfo fills one key at a time; toString supplies the export
	 * log line.
	 */
	static class RmiServiceInfo {
		String name;
		String className;
		String interfaceName;

		@Override
		public String toString() {
			return "class:" + className + ", interface:" + interfaceName;
		}
	}

}
