/*
 * Creates DODS database transactions on the logical database named by the tenant's identifier and
 * caps how many are open at once. getDbTransaction waits under a fair lock until the count is
 * below the limit or the timeout runs out, then creates a transaction and raises the count. The
 * release handler attached in createSharkTransaction lowers the count and wakes the waiters.
 * Subclasses set the limit and the timeout.
 */
package com.valdador.pwfl.transaction;

import com.lutris.appserver.server.sql.DBTransaction;
import com.talrarex.enhydra.shark.TransactionCalleeLogger;
import com.valdador.pwfl.tenancy.Tenant;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.enhydra.dods.DODS;
import org.enhydra.shark.api.TransactionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public abstract class AbstractDodsTransactionFactory {

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Fair, so waiting threads get the lock roughly in arrival order; the condition is signalled
	 * on every release.
	 */
	private final Lock lock = new ReentrantLock(true);
	private final Condition available = lock.newCondition();
	
	private final Tenant tenant;
	
	/**
	 * Zero or negative means no limit, as transactionAvailable shows.
	 */
	private int maxTransactionCount;
	private int currentTransactionCount = 0;
	/**
	 * In seconds, and counted from the start of getDbTransaction as one overall budget rather than
	 * per wait.
	 */
	private int timeout;
	
	public AbstractDodsTransactionFactory(Tenant tenant) {
		Assert.notNull(tenant);
		this.tenant = tenant;
	}
	
	protected void setTimeout(int timeoutSeconds) {
		this.timeout = timeoutSeconds;
	}
	
	protected void setMaxTransactionCount(int maxTransactionCount) {
		this.maxTransactionCount = maxTransactionCount;
	}
	
	public int getMaxTransactionCount() {
		return maxTransactionCount;
	}
	
	public int getCurrentTransactionCount() {
		return currentTransactionCount;
	}
	
	protected ExtendedSharkTransaction createSharkTransaction() throws TransactionException {
		// The handler ties the count to the wrapper's lifetime: a slot is given back only when the
		// wrapped transaction is released.
		return new ExtendedSharkTransaction(getDbTransaction(), new ExtendedSharkTransaction.ReleaseHandler() {
			@Override
			public void released(ExtendedSharkTransaction transaction) {
				releaseDbTransaction(transaction.getDODSTransaction());
			}
		});
	}
	
	protected DBTransaction createDbTransaction() throws TransactionException {
		try {
			final DBTransaction transaction = DODS.getDatabaseManager().findLogicalDatabase(tenant.getIdentifier()).createTransaction();
			TransactionCalleeLogger.logCallee(logger, transaction);
			return transaction;
		} catch (Exception ex) {
			throw new TransactionException("Cannot create DODS transaction", ex);
		}
	}
	
	private DBTransaction getDbTransaction() throws TransactionException {
		final long started = System.currentTimeMillis();
		lock.lock();
		try {
			waitForAvailableTransactions(started);
			
			final DBTransaction transaction = createDbTransaction();
			// Incremented only after creation succeeds, so a failing createDbTransaction takes no
			// slot.
			currentTransactionCount++;
			
			if (logger.isDebugEnabled()) {
				logger.debug("{}: DBTransactionCreated [{}] - status: {}", this, transactionId(transaction), currentStatus());
			}
			
			return transaction;
		} finally {
			lock.unlock();
		}
	}
	
	private void waitForAvailableTransactions(long startedTime) throws TransactionException {
		while (!transactionAvailable()) {
			final long elapsed = System.currentTimeMillis() - startedTime;
			// Seconds are truncated: with a timeout of 30 and 12500 ms elapsed, remaining is 30 -
			// 12 = 18. Once remaining reaches zero or below, await returns false at once and the
			// timeout exception is thrown.
			final long remaining = timeout - TimeUnit.MILLISECONDS.toSeconds(elapsed);
			if (logger.isDebugEnabled()) {
				logger.debug("{}: No shark transactions currently available (timeout in {} [s]) - {}", this, remaining, currentStatus());
			}
			try {
				if (!available.await(remaining, TimeUnit.SECONDS)) {
					throw new TransactionException("Waiting for available shark transaction timed out (deadlock?)");
				}
			} catch (InterruptedException ex) {
				// Restores the interrupt flag so callers up the stack can still see the
				// interruption.
				Thread.currentThread().interrupt();
				throw new TransactionException("Thread waiting for shark transaction was interrupted", ex);
			}
		}
	}

	private boolean transactionAvailable() {
		if (maxTransactionCount > 0) {
			// With a maximum of 5, counts 0 to 4 allow a new transaction and a count of 5 blocks.
			return currentTransactionCount < maxTransactionCount;
		} else {
			return true;
		}
	}
	
	private void releaseDbTransaction(DBTransaction dbTransaction) {
		lock.lock();
		try {
			currentTransactionCount--;
			if (logger.isDebugEnabled()) {
				logger.debug("{}: DBTransactionReleased [{}] - {}", this, transactionId(dbTransaction), currentStatus());
			}
			// Wakes every waiter; each one rechecks availability in its loop, so only as many
			// proceed as there are free slots.
			available.signalAll();
		} finally {
			lock.unlock();
		}
	}
	
	private String currentStatus() {
		return new StringBuilder()
			.append("transactionCount:").append(currentTransactionCount)
			.append(" | ")
			.append("max: ").append(maxTransactionCount)
			.toString();
	}
	
	/**
	 * Used only as an identifier in debug logs; -1 marks a null transaction.
	 */
	private int transactionId(DBTransaction trans) {
		if (trans == null) {
			return -1;
		} else {
			return trans.hashCode();
		}
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
