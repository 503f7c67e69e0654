/*
 * Hands tests the accessor the producer published, whenever a test asks for it as an
 * @ArquillianResource.
 */
package com.valdador.pwfl.it.impl.extension.remote;

import com.valdador.pwfl.it.extension.remote.RemoteServiceAccessor;

import java.lang.annotation.Annotation;

import org.jboss.arquillian.core.api.Instance;
import org.jboss.arquillian.core.api.annotation.Inject;
import org.jboss.arquillian.test.api.ArquillianResource;
import org.jboss.arquillian.test.spi.enricher.resource.ResourceProvider;

public class RemoteServiceAccessorProvider implements ResourceProvider {

	@Inject
	private Instance<RemoteServiceAccessor> serviceAccessor;

	@Override
	public boolean canProvide(Class<?> type) {
		// Matches any requested type the accessor type can be assigned to, so a field of type
		// RemoteServiceAccessor or a supertype of it, such as Object, is served.
		return type.isAssignableFrom(RemoteServiceAccessor.class);
	}

	@Override
	public Object lookup(ArquillianResource resource, Annotation... qualifiers) {
		return serviceAccessor.get();
	}

}
