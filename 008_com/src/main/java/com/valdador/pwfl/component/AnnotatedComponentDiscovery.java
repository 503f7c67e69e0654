/*
 * Finds classes on the classpath that carry any of a given set of annotations and loads them as
 * Class objects. discoverComponentsClasses builds a fresh Spring scanner with default filters off
 * and adds one include filter per annotation. It then scans the optional base package and converts
 * each bean definition to a class through the resource loader's class loader, logging and skipping
 * any class that fails to load. The duration and the count found are logged at info level. Call
 * setBasePackage before discovery to narrow the scan.
 */
package com.valdador.pwfl.component;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.filter.AnnotationTypeFilter;

@Slf4j
public class AnnotatedComponentDiscovery implements ComponentDiscovery {

    private final ResourceLoader resourceLoader;

    /**
     * Varargs array; if it is empty the scanner gets no include filter and, with default filters
     * off, finds no candidates.
     */
    private final Class<? extends Annotation>[] annotations;

    private String basePackage;


    public AnnotatedComponentDiscovery(final ResourceLoader resourceLoader, final Class<? extends Annotation>... annotations) {
        this.resourceLoader = resourceLoader;
        this.annotations = annotations;
    }

    public void setBasePackage(String basePackage) {
        this.basePackage = basePackage;
    }

    @Override
    public Set<Class<?>> discoverComponentsClasses() {
        long startedTime = System.currentTimeMillis();
        // Passing false turns off Spring's default stereotype filters, so only the filters added
        // below decide what matches.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.setResourceLoader(resourceLoader);
        addFiltersToScanner(scanner);
        // A null base package is scanned as the empty package, so the search is not narrowed to
        // one package.
        Set<BeanDefinition> definitions = scanner.findCandidateComponents(basePackage != null ? basePackage : "");
        Set<Class<?>> classes = convertToClasses(definitions);
        long elapsedTime = System.currentTimeMillis() - startedTime;

        log.info("Discovering components with annotations: [{}] lasted {} [ms]. Found {} candidate components.", annotations, elapsedTime, classes.size());
        return classes;
    }

    private void addFiltersToScanner(ClassPathScanningCandidateComponentProvider scanner) {
        for (Class<? extends Annotation> annotation : annotations) {
            scanner.addIncludeFilter(new AnnotationTypeFilter(annotation));
        }
    }

    private Set<Class<?>> convertToClasses(Set<BeanDefinition> definitions) {
        Set<Class<?>> classes = Sets.newHashSet();
        for (BeanDefinition definition : definitions) {
            String className = definition.getBeanClassName();
            try {
                Class<?> clazz = resourceLoader.getClassLoader().loadClass(className);
                validateAnnotation(clazz);
                classes.add(clazz);
            } catch (Exception ex) {
                log.error("Could not load component '" + className + "'. Skipping.", ex);
            }
        }
        return classes;
    }

    private void validateAnnotation(Class<?> clazz) {
        List<Class<? extends Annotation>> foundedAnnotations = Lists.newArrayList();
        for (Class<? extends Annotation> annotation : annotations) {
            if (clazz.isAnnotationPresent(annotation)) {
                foundedAnnotations.add(annotation);
            }
        }
    }

}
