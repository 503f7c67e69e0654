/*
 * Arquillian extension that shapes the test deployment in two ways. As an auxiliary archive
 * appender, it builds one extra jar and lets every registered ArchiveProcessor add to it. It then
 * scans the base package once and gives each ClasspathScanningArchiveProcessor the scanned classes
 * that match that processor's own filters. As an application archive processor, it requires the
 * deployed archive to be a PlusWorkflowArchive and passes it to every registered
 * PlusWorkflowArchiveProcessor. Both paths find their processors through the injected Arquillian
 * service loader each time they run.
 */
package com.valdador.pwfl.it.impl.extension.general;

import com.valdador.pwfl.it.PlusWorkflowArchive;
import com.valdador.pwfl.it.extension.general.ArchiveProcessor;
import com.valdador.pwfl.it.extension.general.ClasspathScanningArchiveProcessor;
import com.valdador.pwfl.it.extension.general.PlusWorkflowArchiveProcessor;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jboss.arquillian.container.test.spi.client.deployment.ApplicationArchiveProcessor;
import org.jboss.arquillian.container.test.spi.client.deployment.AuxiliaryArchiveAppender;
import org.jboss.arquillian.core.api.Instance;
import org.jboss.arquillian.core.api.annotation.Inject;
import org.jboss.arquillian.core.spi.ServiceLoader;
import org.jboss.arquillian.test.spi.TestClass;
import org.jboss.shrinkwrap.api.Archive;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.JavaArchive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.Resource;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.ClassMetadata;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

public class DeploymentArchiveProcessor implements AuxiliaryArchiveAppender, ApplicationArchiveProcessor {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Root package for the single classpath scan; classes outside it never reach any
	 * ClasspathScanningArchiveProcessor.
	 */
	private static final String DEFAULT_PACKAGE = "com.valdador";
	
	/**
	 * Set by Arquillian injection and read through get() on each use rather than kept in a local
	 * field.
	 */
	@Inject
	private Instance<ServiceLoader> serviceLoader;

	@Override
	public void process(Archive<?> applicationArchive, TestClass testClass) {
		// Any archive other than a PlusWorkflowArchive fails the deployment here, because the
		// processors below accept only that type.
		if (!(applicationArchive instanceof PlusWorkflowArchive)) {
			throw new IllegalStateException("Deployed archive must be subclass of "
					+ PlusWorkflowArchive.class.getName());
		}
		PlusWorkflowArchive plusWorkflowArchive = (PlusWorkflowArchive) applicationArchive;
		logger.info("Looking for PlusWorkflowArchiveProcessor in active contexts");
		// Processors run in the order the service loader returns them, and each receives the same
		// archive object.
		Collection<PlusWorkflowArchiveProcessor> plusWorkflowProcessors = serviceLoader.get().all(PlusWorkflowArchiveProcessor.class);
		for (PlusWorkflowArchiveProcessor processor: plusWorkflowProcessors) {
			logger.info("Processing archive by PlusWorkflow archive processor {}", processor);
			processor.process(plusWorkflowArchive);
		}
	}

	@Override
	public Archive<?> createAuxiliaryArchive() {
		// The name given here is the jar's name inside the deployment; every processor below adds
		// to this one archive.
		JavaArchive archive = ShrinkWrap.create(JavaArchive.class, "arquillian-plusworkflow-extensions.jar");

		logger.info("Looking for ArchiveProcessor in active contexts");
		// Plain processors run first and need no classpath scan.
		Collection<ArchiveProcessor> simpleProcessors = serviceLoader.get().all(ArchiveProcessor.class);
		for (ArchiveProcessor processor: simpleProcessors) {
			logger.info("Processing archive by simple processor {}", processor);
			processor.process(archive);
		}
		
		logger.info("Looking for ClasspathScanningArchiveProcessor in active contexts");
		// One scanner serves all scanning processors, so the classpath is read only once however
		// many processors are registered.
		Scanner scanner = new Scanner();
		Collection<ClasspathScanningArchiveProcessor> processors = serviceLoader.get().all(ClasspathScanningArchiveProcessor.class);
		for (ClasspathScanningArchiveProcessor processor : processors) {
			// A processor may return null filters; it contributes nothing here and later receives
			// an empty set, because matches treats null as no match.
			TypeFilter[] filters = processor.scannerFilters();
			if (filters != null) {
				logger.info("Adding {} filters from archive processor [{}]", filters.length, processor);
				for (TypeFilter filter : filters) {
					scanner.addIncludeFilter(filter);
				}
			}
		}
		logger.info("Scanning classpath for all configured processors form package [{}]", DEFAULT_PACKAGE);
		// The scanner's candidate checks drop only unreadable classes and classes that are not
		// independent, so this set holds every other readable class under the package; selection
		// per processor happens in filterOutClasses.
		Set<BeanDefinition> beans = scanner.findCandidateComponents(DEFAULT_PACKAGE);
		// Shared by all processors, so metadata read for one processor can be served from the
		// cache for the next.
		MetadataReaderFactory factory = new CachingMetadataReaderFactory();
		
		for (ClasspathScanningArchiveProcessor processor : processors) {
			logger.info("Processing archive by processor {}", processor);
			// scannerFilters() is called a second time here, and it is this second result that
			// decides which classes the processor receives.
			processor.process(filterOutClasses(beans, processor.scannerFilters(), factory), archive);
		}
		logger.info("Classpath scanning done - {} processors invoked ", processors.size());
		return archive;
	}
	
	/**
	 * Loads, with this class's own class loader, each scanned class that at least one of the given
	 * filters matches. A class whose metadata cannot be read, or whose name this loader cannot
	 * find, is silently left out instead of failing the whole deployment.
	 */
	private Set<Class<?>> filterOutClasses(Set<BeanDefinition> beans, TypeFilter[] filters, MetadataReaderFactory factory) {
		ClassLoader classLoader = getClass().getClassLoader();
		
		Set<Class<?>> classes = new HashSet<Class<?>>();
		for (BeanDefinition bean : beans) {
			String className = bean.getBeanClassName();
			try {
				if (matches(className, filters, factory)) {
					classes.add(classLoader.loadClass(className));
				}
			} catch (IOException | ClassNotFoundException e) {
				// classes that cannot be read or loaded are skipped
			}
		}
		
		return classes;
	}
	
	/**
	 * Returns true as soon as any filter matches and false for null filters; the reader is fetched
	 * again for each filter, and the caching factory serves repeats.
	 */
	private boolean matches(String className, TypeFilter[] filters, MetadataReaderFactory factory) throws IOException {
		if (filters == null) {
			return false;
		}
		for (TypeFilter filter : filters) {
			MetadataReader reader = factory.getMetadataReader(className);
			if (filter.match(reader, factory)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Candidate provider with Spring's default component filters turned off, and with read errors
	 * turned into a marker reader instead of exceptions.
	 */
	private static class Scanner extends ClassPathScanningCandidateComponentProvider {

		public Scanner() {
			super(false);
			
			final MetadataReaderFactory factory = new CachingMetadataReaderFactory();
			// Any exception from the caching factory is swallowed and replaced by an
			// InvalidMetaDataReader, so one unreadable class file does not abort the whole scan.
			setMetadataReaderFactory(new MetadataReaderFactory() {
				
				@Override
				public MetadataReader getMetadataReader(Resource resource) throws IOException {
					try {
						return factory.getMetadataReader(resource);
					} catch (Exception e) {
						return new InvalidMetaDataReader();
					} 
				}
				
				@Override
				public MetadataReader getMetadataReader(String className) throws IOException {
					try {
						return factory.getMetadataReader(className);
					} catch (Exception e) {
						return new InvalidMetaDataReader();
					} 
				}
			});
		}

		@Override
		protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
			// Keeps top-level and static nested classes and drops inner and local classes.
			return beanDefinition.getMetadata().isIndependent();
		}
		
		@Override
		protected boolean isCandidateComponent(MetadataReader metadataReader) throws IOException {
			// Only the marker reader from the wrapping factory is rejected here; every readable
			// class passes, and filtering is left to filterOutClasses.
			return !(metadataReader instanceof InvalidMetaDataReader);
		}
	}
	
	/**
	 * Marker returned for classes whose metadata could not be read. All its accessors return null,
	 * so it is only recognised by its type and its contents must not be read.
	 */
	static class InvalidMetaDataReader implements MetadataReader {

		@Override
		public Resource getResource() {
			return null;
		}

		@Override
		public ClassMetadata getClassMetadata() {
			return null;
		}

		@Override
		public AnnotationMetadata getAnnotationMetadata() {
			return null;
		}
		
	}
}
