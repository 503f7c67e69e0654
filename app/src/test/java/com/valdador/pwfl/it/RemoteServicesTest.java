/*
 * Runs against the Tomcat that StartedTomcat starts and injects as a parameter. Each server test
 * builds a RemoteServiceAccessorImpl pointed at that Tomcat's port, acquires a service interface
 * and then calls it or expects the lookup to fail. Because the test reads the created process
 * straight from SharkEngineManager, the server's engine must be the same one this JVM sees. The
 * last two tests are plain unit checks on OrgUnitCreatorImpl and DeploymentInterceptor that need
 * no server.
 */
package com.valdador.pwfl.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.it.extension.remote.RemoteServiceNotFoundException;
import com.valdador.pwfl.it.impl.extension.devmode.DeploymentInterceptor;
import com.valdador.pwfl.it.impl.extension.remote.RemoteServiceAccessorImpl;
import com.valdador.pwfl.it.impl.resource.OrgUnitCreatorImpl;
import com.valdador.pwfl.it.resource.ProcessCreator;
import com.valdador.pwfl.it.resource.UserCreator;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.SharkEngineManager;
import org.jboss.arquillian.container.spi.client.protocol.metadata.HTTPContext;
import org.jboss.arquillian.container.spi.client.protocol.metadata.ProtocolMetaData;
import org.jboss.arquillian.container.spi.event.UnDeployDeployment;
import org.jboss.arquillian.core.api.Instance;
import org.jboss.arquillian.core.spi.EventContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The integration-test framework's remote services (032_it) against the started program: the
 * program exports the services its services file names over RMI (RmiServicesRegistrar), and a
 * client test acquires one through RemoteServiceAccessorImpl, with the protocol metadata Arquillian
 * would give it (the started program's host), and calls it.
 */
@ExtendWith(StartedTomcat.class)
class RemoteServicesTest {

	/**
	 * Each call builds a fresh accessor, so tests share no state. The protocol metadata holds one
	 * HTTPContext: "localhost" with the connector's actual local port, which also works when
	 * Tomcat is bound to a dynamic port.
	 */
	private static RemoteServiceAccessorImpl accessor(Tomcat tomcat) {
		RemoteServiceAccessorImpl accessor = new RemoteServiceAccessorImpl();
		ProtocolMetaData metaData = new ProtocolMetaData().addContext(new HTTPContext("localhost", tomcat.getConnector().getLocalPort()));
		// The accessor's private protocolMetaDataInst field is set by reflection, and a lambda
		// serves as the Instance that returns the prepared metadata.
		ReflectionTestUtils.setField(accessor, "protocolMetaDataInst", (Instance<ProtocolMetaData>) () -> metaData);
		return accessor;
	}

	@Test
	void clientCreatesAndRemovesAProcessThroughTheRemoteProcessCreator(Tomcat tomcat) throws Exception {
		// Runs before the remote createProcess call that names "form_test" and "order".
		OrderProcess.openPackage();
		ProcessCreator processes = accessor(tomcat).acquireService(ProcessCreator.class);

		CreateProcessResult created = processes.createProcess("form_test", "order");
		// The process id comes back over the remote call and is looked up in the local engine, so
		// a non-null result shows that the remote call created the process.
		assertNotNull(SharkEngineManager.getInstance().getProcess(created.getProcessId()));
		// The process is expected to carry "admin" as its requester, although the client passes no
		// user.
		assertEquals("admin", SharkEngineManager.getInstance().getProcess(created.getProcessId()).getRequester());

		// removeAll must remove the process created above; the null lookup below confirms that.
		processes.removeAll();
		assertNull(SharkEngineManager.getInstance().getProcess(created.getProcessId()));
	}

	@Test
	void serviceTheProgramDoesNotExportIsNotFound(Tomcat tomcat) {
		// The failure comes from acquireService itself, before any method of UserCreator is
		// called.
		assertThrows(RemoteServiceNotFoundException.class, () -> accessor(tomcat).acquireService(UserCreator.class));
	}

	@Test
	void orgUnitCreatorCreatesOrganizationalUnits() {
		assertTrue(new OrgUnitCreatorImpl().creates(OrganizationalUnit.class));
	}

	@Test
	void undeployOutsideDevModeReachesTheContainer() {
		List<String> proceeded = new ArrayList<>();
		// getEvent returns null, so onUnDeployDeployment must pass this context without reading
		// the event. proceed only records a marker.
		new DeploymentInterceptor().onUnDeployDeployment(new EventContext<UnDeployDeployment>() {
			@Override
			public UnDeployDeployment getEvent() {
				return null;
			}

			@Override
			public void proceed() {
				proceeded.add("undeployed");
			}
		});
		// Exactly one marker shows that proceed ran once.
		assertEquals(List.of("undeployed"), proceeded);
	}
}
