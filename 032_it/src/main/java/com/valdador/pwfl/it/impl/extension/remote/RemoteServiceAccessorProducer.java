/*
 * Before the suite starts, takes the one RemoteServiceAccessor the Arquillian service loader
 * offers, with RemoteServiceAccessorImpl as the default when none is registered, and publishes it
 * application-scoped so the resource provider can inject it for the whole run.
 */
package com.valdador.pwfl.it.impl.extension.remote;

import com.valdador.pwfl.it.extension.remote.RemoteServiceAccessor;

import org.jboss.arquillian.core.api.Instance;
import org.jboss.arquillian.core.api.InstanceProducer;
import org.jboss.arquillian.core.api.annotation.ApplicationScoped;
import org.jboss.arquillian.core.api.annotation.Inject;
import org.jboss.arquillian.core.api.annotation.Observes;
import org.jboss.arquillian.core.spi.ServiceLoader;
import org.jboss.arquillian.test.spi.event.suite.BeforeSuite;

public class RemoteServiceAccessorProducer {

	@Inject
	@ApplicationScoped
	private InstanceProducer<RemoteServiceAccessor> remoteServiceAccessorProducer;

	@Inject
	private Instance<ServiceLoader> serviceLoader;

	public void deployed(@Observes BeforeSuite beforeSuite) {
		RemoteServiceAccessor remoteServiceAccessor = serviceLoader.get().onlyOne(RemoteServiceAccessor.class,
				RemoteServiceAccessorImpl.class);
		remoteServiceAccessorProducer.set(remoteServiceAccessor);
	}

}
