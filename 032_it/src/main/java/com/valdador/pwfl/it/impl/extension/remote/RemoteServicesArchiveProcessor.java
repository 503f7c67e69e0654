/*
 * Turns the classes a classpath scan finds with @RemoteService into a properties resource added to
 * the test archive. For each class it takes the service interface from the annotation or else from
 * the class's single interface, and the name from the annotation or else the interface's name.
 * Each service yields two keys, service.<name>.class and service.<name>.interface, which the RMI
 * registrar reads back inside the deployment.
 */
package com.valdador.pwfl.it.impl.extension.remote;

import com.valdador.pwfl.it.extension.general.ClasspathScanningArchiveProcessor;
import com.valdador.pwfl.it.extension.remote.RemoteService;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;
import java.util.Set;

import org.jboss.shrinkwrap.api.asset.StringAsset;
import org.jboss.shrinkwrap.api.spec.JavaArchive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.util.StringUtils;

public class RemoteServicesArchiveProcessor implements ClasspathScanningArchiveProcessor {

	/**
	 * The registrar loads this exact name from the classpath, so both sides depend on it.
	 */
	public static final String FILENAME = "arquillian-rmi-exported-services.properties";

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public TypeFilter[] scannerFilters() {
		return new TypeFilter[] { new AnnotationTypeFilter(RemoteService.class) };
	}

	@Override
	public void process(Set<Class<?>> classes, JavaArchive archive) {
		Properties properties = new Properties();
		logger.info("Found {} classes with @RemoteService annotation", classes.size());

		// process all corresponding classes
		for (Class<?> clazz : classes) {
			RemoteService annotation = clazz.getAnnotation(RemoteService.class);
			Class<?> serviceInterface = annotation.value();
			// A value equal to the annotation type itself is treated as not set.
			if (serviceInterface == null || serviceInterface == RemoteService.class) {
				// try determine by interfaces - in a case of value is not set
				if (clazz.getInterfaces().length != 1)
					throw new IllegalArgumentException("Annotation @RemoteService does not specify service interface "
							+ "and class [" + clazz + "] has 0 or 1+ interfaces");
				// getInterfaces lists only interfaces the class declares directly, so one
				// inherited from a superclass does not count toward the single interface required.
				serviceInterface = clazz.getInterfaces()[0];
			}
			String serviceName = serviceInterface.getName();
			if (StringUtils.hasText(annotation.name())) {
				// use specified name
				serviceName = annotation.name();
			}
			String className = clazz.getName();
			String interfaceName = serviceInterface.getName();
			// setProperty returns the previous value, so non-null means another class already used
			// this name; because of the &&, the interface key is written only when the class key
			// was new, and a repeated name throws.
			if ((properties.setProperty("service." + serviceName + ".class", className) == null)
					&& (properties.setProperty("service." + serviceName + ".interface", interfaceName) == null)) {
				logger.info("Registered remote service [{}] under interface [{}] with name [{}]", className,
						interfaceName, serviceName);
			} else
				throw new IllegalStateException("@RemoteService name duplication: " + serviceName);
		}
		// dump properties to String
		String content = writePropertiesToString(properties);
		logger.info("Saving exported remote services as [{}] file in archive", FILENAME);
		// The file is always added, even when no classes were found, in which case it holds no
		// service keys.
		archive.addAsResource(new StringAsset(content.toString()), FILENAME);

	}

	private String writePropertiesToString(Properties properties) {
		StringWriter content = new StringWriter();
		try {
			// A null comment means no header line is written; store still writes its timestamp
			// comment.
			properties.store(content, null);
		} catch (IOException e) {
			// StringWriter does no real I/O, but store declares IOException, so it is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
		return content.toString();
	}

}
