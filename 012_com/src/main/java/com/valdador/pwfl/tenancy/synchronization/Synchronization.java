package com.valdador.pwfl.tenancy.synchronization;

import com.valdador.pwfl.support.WrappedCheckedException;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.SpringContext;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

/**
 * Use this abstract class to implement your synchronization in simple and safe
 * way. When you implement your synchronization, overwrite
 * {@link #doSynchronize()} method.
 * 
 * @param <T> your {@link SynchronizationMapping} (database state to
 *            synchronize)
 */
public abstract class Synchronization<T extends SynchronizationMapping> {

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	protected final T mapping;
	private boolean startHibernateTransaction = true;
	private Context context;

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * @param mapping database state to synchronize
	 */
	public Synchronization(T mapping) {
		this.mapping = mapping;
		// Instances are made with new, not by Spring, so injection happens here. This also fills
		// subclass @Autowired fields, but a subclass field with an initializer would be reset
		// after this constructor returns.
		SpringContext.getInstance().getAutowireCapableBeanFactory().autowireBean(this);
	}

	/**
	 * Runs {@link #doSynchronize()} for each client of the mapping. Unless
	 * disabled by {@link #setStartHibernateTransaction(boolean)}, each run takes
	 * place in a new Hibernate transaction, committed after it returns.
	 * 
	 * @return synchronization result for all clients
	 */
	public SynchronizationResult synchronize() {
		SynchronizationResult result = new SynchronizationResult();
		// One worker runs per client of the mapping, and all outcomes go into the same result.
		TenantAction.get().tenants(mapping.getClients(), new SynchronizationWorker(result));
		return result;
	}

	/**
	 * Action that will be executed after main synchronization. It will be called
	 * for each client of the mapping.
	 * 
	 * @return result
	 */
	public SynchronizationResult afterSynchronize() {
		SynchronizationResult result = new SynchronizationResult();
		TenantAction.get().tenants(mapping.getClients(), new AfterSynchronizationWorker(result));
		return result;
	}

	/**
	 * Synchronization perform for the current client.
	 * 
	 * @throws Exception exception
	 */
	protected abstract void doSynchronize() throws Exception;

	/**
	 * Action that will be executed after main synchronization. It is called for
	 * each client.
	 * 
	 * @throws Exception exception
	 */
	protected void doAfterSynchronize() throws Exception {
	}

	/**
	 * @return id of current synchronized client.
	 */
	public String currentClient() {
		return TenancyContext.getTenant().getIdentifier();
	}

	/**
	 * By default, a Hibernate transaction is started for each client. In some
	 * situations you may need not to start it.
	 * 
	 * @param startHibernateTransaction when false, do not start hibernate
	 *                                  transaction. Default: true.
	 */
	public void setStartHibernateTransaction(boolean startHibernateTransaction) {
		this.startHibernateTransaction = startHibernateTransaction;
	}

	/**
	 * @return hibernate session factory
	 */
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * Returns hibernate session. Fails if starting the Hibernate transaction has
	 * been disabled with setStartHibernateTransaction().
	 * 
	 * @return hibernate session
	 */
	public Session getCurrentSession() {
		// sessionFactory.getCurrentSession() needs the transaction started per client by the
		// worker.
		Assert.state(startHibernateTransaction);
		return sessionFactory.getCurrentSession();
	}

	/**
	 * You can register your context here. It will be cleared (by using clear()
	 * method) after the synchronization of each client.
	 * 
	 * @param context
	 */
	public void registerContext(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @return your context registered in registerContext() method
	 */
	public Context context() {
		Assert.state(context != null);
		return context;
	}

	/**
	 * Runs one client's step and records success or error for that client. It catches every
	 * Exception, so the failure is not rethrown to TenantAction.
	 */
	private abstract class AbstractSynchronizationWorker extends TransactionCallbackWithoutResult implements Runnable {

		SynchronizationResult result;

		AbstractSynchronizationWorker(SynchronizationResult result) {
			this.result = result;
		}

		abstract void execute() throws Exception;

		@Override
		public void run() {
			// The id is read before the work so the catch block can report it.
			String current = TenancyContext.getTenant().getIdentifier();
			try {
				if (startHibernateTransaction) {
					TransactionTemplate transactionTemplate = new TransactionTemplate(
							TransactionManagerFactory.getHibernateTransactionManager());
					// REQUIRES_NEW makes each client commit or roll back on its own, apart from
					// any transaction already open.
					transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
					transactionTemplate.execute(this);
				} else {
					execute();
				}
				result.success(current);
			} catch (Exception e) {
				// Recovers the checked exception that doInTransactionWithoutResult wrapped, so the
				// log and the result show the real cause.
				if (e instanceof WrappedCheckedException) {
					e = ((WrappedCheckedException) e).getWrappedException();
				}
				logger.error("Error during synchronization for client [{}]", current, e);
				result.error(current, e);
			} finally {
				// Runs after success and failure alike, so per-client state never carries over to
				// the next client.
				if (context != null) {
					context.clear();
				}
			}
		}

		@Override
		protected void doInTransactionWithoutResult(TransactionStatus status) {
			try {
				execute();
			} catch (Exception e) {
				// A TransactionCallback cannot throw checked exceptions. The runtime wrapper also
				// makes TransactionTemplate roll back.
				throw new WrappedCheckedException(e);
			}
		}
	}

	private class SynchronizationWorker extends AbstractSynchronizationWorker implements Runnable {

		SynchronizationWorker(SynchronizationResult result) {
			super(result);
		}

		@Override
		void execute() throws Exception {
			doSynchronize();
		}
	}

	private class AfterSynchronizationWorker extends AbstractSynchronizationWorker implements Runnable {

		AfterSynchronizationWorker(SynchronizationResult result) {
			super(result);
		}

		@Override
		void execute() throws Exception {
			doAfterSynchronize();
		}
	}

	protected interface Context {
		public void clear();

	}
}
