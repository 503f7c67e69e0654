package com.valdador.pwfl.it;

import com.valdador.pwfl.it.extension.general.DeploymentResource;
import com.valdador.pwfl.it.resource.ResourceManager;

import org.jboss.arquillian.spring.integration.test.annotation.SpringWebConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Base Arquillian runner for PlusWorkflow being run from within its container application context scope.
 */
@SpringWebConfiguration
@DeploymentResource(inherit = false)
public abstract class ContainerIntegrationTest extends BaseIntegrationTest {

	/**
	 * Bean name of the transaction manager injected below.
	 */
	public static final String HIBERNATE_TM = "transactionManager";

	@Autowired
	private ApplicationContext rootContext;
	
	@Autowired
	@Qualifier(HIBERNATE_TM)
	private PlatformTransactionManager hibernateTransactionManager;

	/**
	 * rootContext is set only when Spring autowires this instance. When it stays null, hooks and
	 * resource cleanup are skipped on this side.
	 */
	@Override
	protected final boolean inContainer() {
		return rootContext != null;
	}

	protected final ApplicationContext rootContext() {
		return rootContext;
	}

	@Override
	protected final <T extends ResourceManager> T lookupResourceManager(Class<T> resourceManagerType) {
		// Spring throws when no bean or several beans match the type. The base class wraps that
		// into ResourceManagerNotFoundException.
		return rootContext.getBean(resourceManagerType);
	}

	@Override
	protected final boolean shouldCleanResourceManagers() {
		return inContainer();
	}

	@Override
	protected boolean shouldInvokeBeforeAfterMethods() throws Exception {
		return inContainer();
	}

	/**
	 * A new template with default settings on each call. Its default propagation joins a
	 * transaction that is already active instead of starting another.
	 */
	protected TransactionTemplate transactionTemplate() {
		return new TransactionTemplate(hibernateTransactionManager);
	}

	/**
	 * Executes provided transactional action within own transaction and then rolls it back.
	 * @param <T>
	 *            Method result type
	 * @param action
	 *            Action to execute
	 * @return Method result
	 */
	protected <T> T executeInTransactionAndRollback(TransactionCallback<T> action) {
		return executeInTransaction(action, true);
	}

	/**
	 * Executes provided transactional action within own transaction and then rolls it back if requested.
	 * @param <T>
	 *            Method result type
	 * @param action
	 *            Action to execute
	 * @param rollback
	 *            Boolean parameter that tells if executed transaction should be rolled back.
	 * @return Method result
	 */
	protected <T> T executeInTransaction(final TransactionCallback<T> action, final boolean rollback) {
		return transactionTemplate().execute(new TransactionCallback<T>() {
			@Override
			public T doInTransaction(TransactionStatus status) {
				try {
					return action.doInTransaction(status);
				} finally {
					if (rollback) {
						status.setRollbackOnly();
					}
				}
			}
		});
	}
}
