/*
 * Supplies type filters for a classpath scan, then processes a set of classes together with a Java
 * archive.
 */
package com.valdador.pwfl.it.extension.general;

import java.util.Set;

import org.jboss.shrinkwrap.api.spec.JavaArchive;
import org.springframework.core.type.filter.TypeFilter;

public interface ClasspathScanningArchiveProcessor {

    TypeFilter[] scannerFilters();

    void process(Set<Class<?>> resources, JavaArchive archive);

}
