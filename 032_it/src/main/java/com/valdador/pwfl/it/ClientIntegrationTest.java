/*
 * Runs integration tests from outside the container against the deployed application. Resource
 * managers are reached through the injected remote service accessor, and the REST API is called
 * over HTTP with a RestTemplate. Because inContainer always returns false, the base class's
 * per-method hooks and resource-manager cleanup run for every test method. beforeTestRun logs in
 * when the method carries TestAuthentication, and afterTestRun logs out. Login stores the session
 * cookie in sessionId, which each later request sends as a Cookie header until logout clears it.
 */
package com.valdador.pwfl.it;

import com.valdador.pwfl.it.extension.general.DeploymentResource;
import com.valdador.pwfl.it.extension.remote.RemoteServiceAccessor;
import com.valdador.pwfl.it.impl.extension.web.TestAuthentication;
import com.valdador.pwfl.it.impl.extension.web.TestAuthenticationHelper;
import com.valdador.pwfl.it.resource.ResourceManager;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.jboss.arquillian.container.test.api.RunAsClient;
import org.jboss.arquillian.test.api.ArquillianResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.testng.ITestResult;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;

/**
 * Base Arquillian runner for PlusWorkflow tests run as a client, outside of the container.<br>
 * Test methods that need authentication/authorization to be mocked must have the
 * {@link com.valdador.pwfl.it.impl.extension.web.TestAuthentication} annotation.
 */
@RunAsClient
@DeploymentResource(inherit = false)
public abstract class ClientIntegrationTest extends BaseIntegrationTest {

	/**
	 * Injected by Arquillian; lookupResourceManager delegates to it, and the base class get method
	 * caches each acquired manager per type.
	 */
	@ArquillianResource
	private RemoteServiceAccessor remoteServiceAccessor;

    private static final Logger log =
            LoggerFactory.getLogger(ClientIntegrationTest.class);

	@ArquillianResource
	private URL baseURL;
	RestTemplate rest = new RestTemplate();
	/**
	 * Holds the "name=value" part of the session cookie set by login or setSessionId; while null,
	 * requests go out without a Cookie header.
	 */
	private String sessionId;

	@Override
	protected final boolean inContainer() {
		return false;
	}

	@Override
	protected final <T extends ResourceManager> T lookupResourceManager(Class<T> resourceManagerType) {
		return remoteServiceAccessor.acquireService(resourceManagerType);
	}

	@Override
	protected final boolean shouldCleanResourceManagers() {
		return !inContainer();
	}

	/**
	 * Not final, so a subclass may return false to skip login, logout, beforeMethod and
	 * afterMethod; resource-manager cleanup is decided separately by shouldCleanResourceManagers.
	 */
	@Override
	protected boolean shouldInvokeBeforeAfterMethods() throws Exception {
		return !inContainer();
	}

	/**
	 * Perform any additional operations after creating the test class instance, but before its any test method.
	 * 
	 * @throws Exception
	 *             Exception
	 */
	protected void beforeClass() throws Exception {
		// by default no operations are required
	}

	/**
	 * Perform any additional operations after executing all test method, but before destroying the test class instance.
	 * 
	 * @throws Exception
	 *             Exception
	 */
	protected void afterClass() throws Exception {
		// by default no operations are required
	}

	@BeforeClass
	protected final void beforeClassInternal() throws Exception {
		beforeClass();
	}

	@AfterClass
	protected final void afterClassInternal() throws Exception {
		afterClass();
	}

	@Override
	void beforeTestRun(Method method) throws Exception {
		TestAuthentication auth = TestAuthenticationHelper.readTestAuthentication(method);
		if (auth != null) {
			login(auth.getName(), auth.getPassword());
		}
	}

	@Override
	void afterTestRun(Method method, ITestResult result) throws Exception {
		// A failing logout is only logged, so the exception does not propagate and the base class
		// still calls afterMethod and then the resource-manager cleanup.
		TestAuthentication auth = TestAuthenticationHelper.readTestAuthentication(method);
		if (auth != null) {
			try {
				logout();
			} catch (RuntimeException e) {
				logger.warn("", e);
			}
		}
		
	}

	protected void login(String userName, String password) {
		if (!inContainer()) {
			// The credentials fill the {0} and {1} URI template variables in the order given.
			ResponseEntity<String> resp = this.request("/api/authentication/login?userName={0}&password={1}", HttpMethod.GET, String.class, userName, password);
			List<String> cookies = resp.getHeaders().get("Set-Cookie");
			if (cookies != null && !cookies.isEmpty()) {
				// Only the first Set-Cookie header is kept, cut at its first semicolon, so
				// "JSESSIONID=abc; Path=/" is stored as "JSESSIONID=abc".
				sessionId = resp.getHeaders().get("Set-Cookie").get(0).split(";")[0];
			}
		}
	}
	
	protected void logout() {
		// Without a stored session nothing is sent; the finally block clears sessionId even when
		// the logout request throws.
		if (!inContainer() && sessionId != null) {
			try {
				this.request("/api/authentication/logout", HttpMethod.GET, null);
			} finally {
				sessionId = null;
			}
		}
	}
	
	protected <T> T requestForObject(String url, Class<T> returnType, Object ...params) {
		return request(url, HttpMethod.GET, returnType, params).getBody();
	}
	
	/**
	 * When a session exists the request carries an entity with no body and only the Cookie header;
	 * otherwise it logs a warning and passes a null entity.
	 */
	protected <T> ResponseEntity<T> request(String url, HttpMethod method, Class<T> returnType, Object ... params) {
		HttpEntity<Map<String,String>> requestEntity = null;
		if (sessionId != null) {
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.add("Cookie", sessionId);
			requestEntity = new HttpEntity<Map<String,String>>(null, requestHeaders);
		} else {
			log.warn("SessionId jest puste");
		}
		// The url argument is appended to the text of baseURL, and params fill its template
		// placeholders in order.
		return rest.exchange(baseURL.toString() + url, method, requestEntity, returnType, params);
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	
}
