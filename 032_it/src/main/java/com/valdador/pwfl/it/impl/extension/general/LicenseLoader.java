/*
 * Arquillian observer that, after each deployment, calls the LicenseLoaderService inside the
 * deployed application through the remote service accessor. Precedence -10 lets observers with
 * higher precedence handle AfterDeploy first. Any exception from the remote call propagates to
 * Arquillian.
 */
package com.valdador.pwfl.it.impl.extension.general;

import com.valdador.pwfl.it.extension.remote.RemoteServiceAccessor;

import org.jboss.arquillian.container.spi.event.container.AfterDeploy;
import org.jboss.arquillian.core.api.Instance;
import org.jboss.arquillian.core.api.annotation.Inject;
import org.jboss.arquillian.core.api.annotation.Observes;

public class LicenseLoader {

	@Inject
	private Instance<RemoteServiceAccessor> remoteServiceAccessor;

	//@formatter:off
    public void beforeSuite(@Observes(precedence = -10) AfterDeploy afterDeploy) throws Exception 
	{
		LicenseLoaderService service = remoteServiceAccessor.get().acquireService(LicenseLoaderService.class);
		service.loadLicense();
	}
    //@formatter:on
}
