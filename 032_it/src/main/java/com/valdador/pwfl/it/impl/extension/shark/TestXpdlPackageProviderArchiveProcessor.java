/*
 * Supplies a scanner filter that matches classes carrying @WithXpdlPackage. process then receives
 * the matching classes together with the test JavaArchive and logs how many there are.
 */
package com.valdador.pwfl.it.impl.extension.shark;

import com.valdador.pwfl.it.extension.general.ClasspathScanningArchiveProcessor;
import com.valdador.pwfl.it.extension.shark.WithXpdlPackage;

import java.util.Set;

import org.jboss.shrinkwrap.api.spec.JavaArchive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;

public class TestXpdlPackageProviderArchiveProcessor implements ClasspathScanningArchiveProcessor {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public TypeFilter[] scannerFilters() {
        // Spring's AnnotationTypeFilter built from only an annotation type also matches classes
        // that are meta-annotated with it.
        return new TypeFilter[] {
                new AnnotationTypeFilter(WithXpdlPackage.class)
        };
    }

    @Override
    public void process(Set<Class<?>> classes, JavaArchive archive) {
        logger.debug("Found {} classes with @WithXpdlPackage annotation", classes.size());
        for (Class<?> clazz : classes) {
            WithXpdlPackage annotation = clazz.getAnnotation(WithXpdlPackage.class);
            for (String path : annotation.value()) {
            }
        }
    }
}
