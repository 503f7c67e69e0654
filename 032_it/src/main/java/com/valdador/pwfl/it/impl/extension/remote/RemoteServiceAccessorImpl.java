/*
 * Gives tests a client proxy for a service that the deployed application exports over RMI. The
 * service name, by default the interface's binary name, is joined with the host of the first HTTP
 * context in the container's protocol metadata and the registrar's fixed port to form an rmi URL.
 * Spring's RMI client interceptor sits behind an AOP proxy and makes the remote calls. When no
 * metadata is visible in the current scope, it is read again with the container and deployment
 * contexts activated for the single deployed deployment.
 */
package com.valdador.pwfl.it.impl.extension.remote;

import com.valdador.pwfl.it.extension.remote.RemoteServiceAccessor;
import com.valdador.pwfl.it.extension.remote.RemoteServiceNotFoundException;
import com.valdador.pwfl.it.impl.extension.remote.container.RmiServicesRegistrar;

import java.util.concurrent.Callable;

import org.jboss.arquillian.container.spi.Container;
import org.jboss.arquillian.container.spi.ContainerRegistry;
import org.jboss.arquillian.container.spi.client.deployment.Deployment;
import org.jboss.arquillian.container.spi.client.deployment.DeploymentScenario;
import org.jboss.arquillian.container.spi.client.protocol.metadata.HTTPContext;
import org.jboss.arquillian.container.spi.client.protocol.metadata.ProtocolMetaData;
import org.jboss.arquillian.container.spi.context.ContainerContext;
import org.jboss.arquillian.container.spi.context.DeploymentContext;
import org.jboss.arquillian.core.api.Instance;
import org.jboss.arquillian.core.api.annotation.Inject;
import org.jboss.arquillian.core.spi.ServiceLoader;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.RemoteLookupFailureException;
import org.springframework.remoting.rmi.RmiClientInterceptor;

public class RemoteServiceAccessorImpl implements RemoteServiceAccessor {

	@Inject
	private Instance<ServiceLoader> serviceLoader;
	@Inject
	private Instance<ProtocolMetaData> protocolMetaDataInst;
	@Inject
	private Instance<DeploymentScenario> deploymentScenarioInst;
	@Inject
	private Instance<ContainerRegistry> containerRegistryInst;
	@Inject
	private Instance<ContainerContext> containerContext;
	@Inject
	private Instance<DeploymentContext> deploymentContext;

	@Override
	public <T> T acquireService(Class<T> serviceInterface) throws RemoteServiceNotFoundException {
		// Uses the interface's binary name, the same name the archive processor records when the
		// annotation gives no name of its own.
		return acquireService(serviceInterface.getName(), serviceInterface);
	}

	@Override
	public <T> T acquireService(String serviceName, Class<T> serviceInterface) throws RemoteServiceNotFoundException {
		String serviceUrl = null;
		try {
			ProtocolMetaData metaData = getProtocolMetaData();
			if (metaData == null) {
				throw new IllegalStateException("Container ProtocolMetaData does not exists");
			}
			serviceUrl = resolveUrl(serviceName, metaData);
		} catch (Exception e) {
			// Any failure while getting metadata or building the URL, including missing metadata,
			// is reported as service not found with the cause attached.
			throw new RemoteServiceNotFoundException(serviceName, "", e);
		}
		// A null URL means the metadata has no HTTP context; this check sits outside the try
		// above, so it surfaces as IllegalStateException, not as service not found.
		if (serviceUrl == null) {
			throw new IllegalStateException(
					"Could not resolve service URL. " + "Either there is no HttpContext or HttpContext does "
							+ "not have any servlets");
		}

		try {
			RmiClientInterceptor rmiInterceptor = new RmiClientInterceptor();
			rmiInterceptor.setServiceInterface(serviceInterface);
			rmiInterceptor.setServiceUrl(serviceUrl);
			// prepare() looks up the stub right away, so an unreachable registry or an unbound
			// name fails here with RemoteLookupFailureException instead of on the first call.
			rmiInterceptor.prepare();

			// The proxy implements the service interface and sends every call through the
			// interceptor; the interface's class loader is used so test code can cast the result.
			ProxyFactory proxyFactory = new ProxyFactory(rmiInterceptor.getServiceInterface(), rmiInterceptor);
			return (T) proxyFactory.getProxy(serviceInterface.getClassLoader());

		} catch (RemoteLookupFailureException e) {
			throw new RemoteServiceNotFoundException(serviceName, "could not find service [" + serviceUrl + "]", e);
		}
	}

	private ProtocolMetaData getProtocolMetaData() {
		// Metadata already visible in the current scope is used as is; otherwise it is read again
		// inside the deployment scope.
		ProtocolMetaData metaData = protocolMetaDataInst.get();
		if (metaData != null) {
			return metaData;
		}
		try {
			return executeInDeploymentScope(new Callable<ProtocolMetaData>() {
				@Override
				public ProtocolMetaData call() throws Exception {
					return protocolMetaDataInst.get();
				}
			});
		} catch (Exception e) {
			// Checked failures from the scoped call become unchecked here, and acquireService then
			// wraps them as service not found.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the action with the target container's context and the deployment's context active; the
	 * finally block deactivates both whether the action succeeds or throws.
	 */
	private <T> T executeInDeploymentScope(Callable<T> action) throws Exception {
		try {
			DeploymentScenario scenario = deploymentScenarioInst.get();
			// should be a restriction?
			if (scenario.deployedDeployments().size() != 1) {
				throw new IllegalStateException("RemoteServiceAccessor can currently operate on single deployment!");
			}
			Deployment deployment = scenario.deployedDeployments().get(0);
			// The deployment's target name selects the container from the registry.
			Container container = containerRegistryInst.get().getContainer(deployment.getDescription().getTarget());
			// activate contexts
			containerContext.get().activate(container.getName());
			deploymentContext.get().activate(deployment);
			return action.call();
		} finally {
			// at least deactivate contexts
			containerContext.get().deactivate();
			deploymentContext.get().deactivate();
		}
	}

	private String resolveUrl(String serviceName, ProtocolMetaData metaData) {
		if (metaData.hasContext(HTTPContext.class)) {
			HTTPContext context = metaData.getContexts(HTTPContext.class).iterator().next();
			return "rmi://" + context.getHost() + ":" + RmiServicesRegistrar.RMI_PORT + "/" + serviceName;
		}
		return null;
	}

}
