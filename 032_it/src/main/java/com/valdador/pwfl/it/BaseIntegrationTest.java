package com.valdador.pwfl.it;

import com.valdador.pwfl.it.extension.general.DeploymentResource;
import com.valdador.pwfl.it.resource.ResourceManager;
import com.valdador.pwfl.it.resource.ResourceManagerNotFoundException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jboss.arquillian.testng.Arquillian;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.ITestResult;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;

/**
 * Base Arquillian runner that closely corresponds to PlusWorkflow test cases.
 *
 * @see ClientIntegrationTest
 * @see ContainerIntegrationTest
 */
@DeploymentResource(inherit = false)
abstract class BaseIntegrationTest extends Arquillian {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Insertion order is kept so cleanup can walk the managers in reverse order of their first
	 * request.
	 */
	private final Map<Class<? extends ResourceManager>, ResourceManager> resourceManagers = new LinkedHashMap<>();

	/**
	 * Perform any operations (setting mocks etc.) before a single test method.
	 * 
	 * @throws Exception
	 *             Exception
	 */
	public void beforeMethod() throws Exception {
		// by default no operations are required
	}

	/**
	 * Perform any operations (asserts etc.) after a single test method.
	 * 
	 * @throws Exception
	 *             Exception
	 */
	public void afterMethod() throws Exception {
		// by default no operations are required
	}

	/**
	 * Returns the manager cached on this instance, looking it up on first use. A RuntimeException
	 * from the lookup and a null result both surface as ResourceManagerNotFoundException.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends ResourceManager> T get(Class<T> resourceManagerType) throws ResourceManagerNotFoundException {
		T manager = null;
		try {
			manager = (T) resourceManagers.get(resourceManagerType);
			if (manager == null) {
				manager = lookupResourceManager(resourceManagerType);
				resourceManagers.put(resourceManagerType, manager);
			}
		} catch (RuntimeException e) {
			throw new ResourceManagerNotFoundException(resourceManagerType, e);
		}
		if (manager == null) {
			throw new ResourceManagerNotFoundException(resourceManagerType);
		}
		return manager;
	}

	/**
	 * Perform any operations (setting mocks etc.) before a single test method.<br>
	 * Invoked after {@link #beforeMethod()}.
	 * 
	 * @throws Exception
	 *             Exception
	 */
	void beforeTestRun(Method method) throws Exception {
		// to be overridden
	}

	/**
	 * Perform any operations (asserts etc.) after a single test method<br>
	 * Invoked before {@link #afterMethod()}.
	 * 
	 * @throws Exception
	 *             Exception
	 */
	void afterTestRun(Method method, ITestResult testResult) throws Exception {
		// to be overridden
	}

	abstract boolean inContainer();

	abstract boolean shouldInvokeBeforeAfterMethods() throws Exception;

	/**
	 * Whether hooks run is decided by the subclass. The client and container variants tie it to
	 * inContainer(), so the hooks run on one side only.
	 */
	@BeforeMethod
	protected final void beforeMethodInternal(Method method) throws Exception {
		if (shouldInvokeBeforeAfterMethods()) {
			beforeMethod();
			beforeTestRun(method);
		}
	}

	/**
	 * Hooks run in the reverse order of beforeMethodInternal: afterTestRun first, then
	 * afterMethod.
	 */
	@AfterMethod
	protected final void afterMethodInternal(Method method, ITestResult testResult) throws Exception {
		try {
			if (shouldInvokeBeforeAfterMethods()) {
				afterTestRun(method, testResult);
				afterMethod();
			}
		} finally {
			try {
				// Cleanup runs even when a hook throws. An exception rethrown here replaces any
				// exception from the hooks.
				cleanUpResourceManagers();
			} catch (RuntimeException e) {
				// A cleanup failure fails only a test that otherwise passed. For a test that
				// already failed it is only logged, so the original failure stays the reported
				// one.
				if (testResult.isSuccess()) {
					throw e;
				}
				logger.error("", e);
			}
		}
	}

	abstract <T extends ResourceManager> T lookupResourceManager(Class<T> resourceManagerType);

	abstract boolean shouldCleanResourceManagers();

	private void cleanUpResourceManagers() {
		if (!shouldCleanResourceManagers()) {
			return;
		}
		boolean error = false;
		// The map is copied, not cleared, so cached managers are reused by later test methods of
		// this instance.
		List<ResourceManager> managers = new ArrayList<ResourceManager>(resourceManagers.values());
		Collections.reverse(managers);
		// Every manager gets removeAll() even after an earlier one failed. The failures are
		// reported together as one exception afterwards.
		for (ResourceManager manager : managers) {
			try {
				manager.removeAll();
			} catch (Exception e) {
				error = true;
				logger.error("Resource manager [" + manager + "] threw exception during #cleanAll()", e);
			}
		}
		if (error) {
			throw new RuntimeException("ResourceManager(s) threw exception during cleaning up - check logs");
		}
	}
}
