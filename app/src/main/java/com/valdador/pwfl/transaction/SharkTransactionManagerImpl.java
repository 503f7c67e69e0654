/*
 * Makes Spring transaction demarcation drive the Shark workflow engine and the Hibernate system
 * database together. doBegin opens a Hibernate transaction through the injected manager, then an
 * engine transaction, and binds both in a Holder to the thread, keyed by this manager; later calls
 * that find the Holder join it. User and repository transactions are created lazily on first
 * request and kept in the same Holder. On commit the engine parts commit first and Hibernate last,
 * so an engine failure still rolls Hibernate back. Cleanup releases the engine transactions only
 * in the call that created the Holder.
 */
package com.valdador.pwfl.transaction;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.SmartTransactionObject;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Runs an engine transaction together with a Hibernate transaction of the system database. The
 * engine transaction is bound to the thread; the Hibernate one (and its synchronizations) is left
 * to the Hibernate transaction manager, which joins or suspends as the definition says.
 */
@Component(SharkTransactionManager.NAME)
public class SharkTransactionManagerImpl extends AbstractPlatformTransactionManager implements InternalSharkTransactionManager {

	@Autowired
	private HibernateTransactionManager hibernateTransactionManager;

	public SharkTransactionManagerImpl() {
		// This manager never activates transaction synchronization itself; the Hibernate
		// transaction begun in doBegin does, so callbacks registered during the work belong to
		// that transaction.
		setTransactionSynchronization(SYNCHRONIZATION_NEVER);
	}

	/** The engine transactions of one thread-bound transaction. */
	private static class Holder {
		SharkTransaction sharkTransaction;
		/**
		 * Created only by getUserTransaction, and only when the main engine transaction is not
		 * itself a UserTransaction.
		 */
		UserTransaction userTransaction;
		RepositoryTransaction repositoryTransaction;
		/**
		 * Status of the Hibernate transaction opened alongside; its rollback-only flag also serves
		 * as this transaction's flag.
		 */
		TransactionStatus hibernateStatus;
	}

	/**
	 * A per-call view of the thread's Holder; newHolder marks the call that began it, which alone
	 * unbinds and releases it.
	 */
	private static class TxObject implements SmartTransactionObject {
		Holder holder;
		boolean newHolder;

		@Override
		public boolean isRollbackOnly() {
			// Reads the flag from the Hibernate status, where doSetRollbackOnly records it, so a
			// participant's mark reaches the outer commit.
			return holder != null && holder.hibernateStatus.isRollbackOnly();
		}

		@Override
		public void flush() {
		}
	}

	@Override
	protected Object doGetTransaction() {
		TxObject tx = new TxObject();
		// A null resource means no transaction of this manager is active on the thread, which
		// isExistingTransaction relies on.
		tx.holder = (Holder) TransactionSynchronizationManager.getResource(this);
		return tx;
	}

	@Override
	protected boolean isExistingTransaction(Object transaction) {
		return ((TxObject) transaction).holder != null;
	}

	@Override
	protected void doBegin(Object transaction, TransactionDefinition definition) {
		TxObject tx = (TxObject) transaction;
		Holder holder = new Holder();
		// Hibernate goes first so that it can be rolled back when creating the engine transaction
		// fails.
		holder.hibernateStatus = hibernateTransactionManager.getTransaction(definition);
		try {
			holder.sharkTransaction = Shark.getInstance().createTransaction();
		} catch (Exception e) {
			hibernateTransactionManager.rollback(holder.hibernateStatus);
			throw new TransactionSystemException("Cannot begin the engine transaction", e);
		}
		// The Holder is bound only after both parts exist, so a failed begin leaves nothing bound
		// to the thread.
		tx.holder = holder;
		tx.newHolder = true;
		TransactionSynchronizationManager.bindResource(this, holder);
	}

	@Override
	protected Object doSuspend(Object transaction) {
		((TxObject) transaction).holder = null;
		return TransactionSynchronizationManager.unbindResource(this);
	}

	@Override
	protected void doResume(Object transaction, Object suspendedResources) {
		TransactionSynchronizationManager.bindResource(this, suspendedResources);
	}

	@Override
	protected void doCommit(DefaultTransactionStatus status) {
		Holder holder = ((TxObject) status.getTransaction()).holder;
		try {
			// Order is repository, user, main engine transaction, then Hibernate. Example: if the
			// user commit throws, the repository part is already committed, the main engine
			// transaction is not, and Hibernate is rolled back.
			if (holder.repositoryTransaction != null) {
				holder.repositoryTransaction.commit();
			}
			if (holder.userTransaction != null) {
				holder.userTransaction.commit();
			}
			holder.sharkTransaction.commit();
		} catch (TransactionException e) {
			hibernateTransactionManager.rollback(holder.hibernateStatus);
			throw new TransactionSystemException("Cannot commit the engine transaction", e);
		}
		hibernateTransactionManager.commit(holder.hibernateStatus);
	}

	@Override
	protected void doRollback(DefaultTransactionStatus status) {
		Holder holder = ((TxObject) status.getTransaction()).holder;
		TransactionException failure = null;
		try {
			// Every engine part is rolled back even when an earlier one fails; only the first
			// failure is kept and rethrown afterwards.
			for (SharkTransaction t : new SharkTransaction[] {holder.repositoryTransaction, holder.userTransaction, holder.sharkTransaction}) {
				if (t != null) {
					try {
						t.rollback();
					} catch (TransactionException e) {
						if (failure == null) {
							failure = e;
						}
					}
				}
			}
			if (failure != null) {
				throw new TransactionSystemException("Cannot roll back the engine transaction", failure);
			}
		} finally {
			// In the finally block, so Hibernate rolls back whatever happened to the engine parts.
			hibernateTransactionManager.rollback(holder.hibernateStatus);
		}
	}

	/**
	 * Marks the Hibernate status, which TxObject.isRollbackOnly reads back.
	 */
	@Override
	protected void doSetRollbackOnly(DefaultTransactionStatus status) {
		((TxObject) status.getTransaction()).holder.hibernateStatus.setRollbackOnly();
	}

	@Override
	protected void doCleanupAfterCompletion(Object transaction) {
		TxObject tx = (TxObject) transaction;
		// A participating call did not create the Holder, so it leaves the binding and the engine
		// transactions to the outer call.
		if (!tx.newHolder) {
			return;
		}
		TransactionSynchronizationManager.unbindResourceIfPossible(this);
		// Release failures are only logged, so each remaining part still gets its release attempt.
		for (SharkTransaction t : new SharkTransaction[] {tx.holder.repositoryTransaction, tx.holder.userTransaction, tx.holder.sharkTransaction}) {
			if (t != null) {
				try {
					t.release();
				} catch (TransactionException e) {
					logger.warn("Cannot release the engine transaction", e);
				}
			}
		}
	}

	@Override
	public boolean isSharkTransactionActive() {
		// True while a Holder is bound, including inside participating calls; false while it is
		// suspended.
		return TransactionSynchronizationManager.hasResource(this);
	}

	private Holder current() {
		Holder holder = (Holder) TransactionSynchronizationManager.getResource(this);
		// Engine transactions are reachable only inside a transaction begun by this manager.
		if (holder == null) {
			throw new IllegalStateException("No Shark transaction is active in the current thread");
		}
		return holder;
	}

	@Override
	public SharkTransaction getSharkTransaction() throws IllegalStateException {
		return current().sharkTransaction;
	}

	@Override
	public UserTransaction getUserTransaction() throws IllegalStateException {
		Holder holder = current();
		// When the main engine transaction already is a UserTransaction, it is returned instead of
		// opening a second one.
		if (holder.sharkTransaction instanceof UserTransaction) {
			return (UserTransaction) holder.sharkTransaction;
		}
		if (holder.userTransaction == null) {
			holder.userTransaction = create(() -> Shark.getInstance().createUserTransaction());
		}
		return holder.userTransaction;
	}

	@Override
	public RepositoryTransaction getRepositoryTransaction() throws IllegalStateException {
		Holder holder = current();
		if (holder.repositoryTransaction == null) {
			holder.repositoryTransaction = create(() -> Shark.getInstance().createRepositoryTransaction());
		}
		return holder.repositoryTransaction;
	}

	private interface Creator<T> {
		T create() throws TransactionException;
	}

	/**
	 * Turns the engine's checked TransactionException into Spring's unchecked
	 * TransactionSystemException.
	 */
	private static <T> T create(Creator<T> creator) {
		try {
			return creator.create();
		} catch (TransactionException e) {
			throw new TransactionSystemException("Cannot begin the engine transaction", e);
		}
	}
}
