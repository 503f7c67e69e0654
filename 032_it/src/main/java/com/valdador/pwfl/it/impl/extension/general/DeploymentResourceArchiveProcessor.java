/*
 * Packs classes marked with DeploymentResource into the auxiliary archive. Its filter selects
 * classes that carry the annotation directly, through a meta-annotation or through an interface.
 * process then adds each selected class together with the extra classes and resource paths the
 * annotation lists.
 */
package com.valdador.pwfl.it.impl.extension.general;

import com.valdador.pwfl.it.extension.general.ClasspathScanningArchiveProcessor;
import com.valdador.pwfl.it.extension.general.DeploymentResource;

import java.util.Set;

import org.jboss.shrinkwrap.api.spec.JavaArchive;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;

public class DeploymentResourceArchiveProcessor implements ClasspathScanningArchiveProcessor {

	@Override
	public TypeFilter[] scannerFilters() {
		return new TypeFilter[] { new AnnotationTypeFilter(DeploymentResource.class, true, true) };
	}

	@Override
	public void process(Set<Class<?>> classes, JavaArchive archive) {
		for (Class<?> clazz : classes) {
			DeploymentResource annotation = AnnotationUtils.findAnnotation(clazz, DeploymentResource.class);
			// A class that only inherits the annotation, such as an implementation of an annotated
			// interface, is packed only when inherit() is true; a class that declares the
			// annotation itself is always packed.
			if (annotation.inherit() || AnnotationUtils.isAnnotationDeclaredLocally(DeploymentResource.class, clazz)) {
				for (Class<?> additionalClass : annotation.classes()) {
					archive.addClass(additionalClass);
				}
				for (String resource : annotation.resources()) {
					archive.addAsResource(resource);
				}
				archive.addClass(clazz);
			}
		}
	}

}
