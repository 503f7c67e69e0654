/*
 * Caps how many DODS database transactions a tenant's factory hands out at once.
 * createSharkTransaction gets a database transaction from getDbTransaction, which waits under a
 * fair lock until the count is below the maximum, then creates one for the tenant's logical
 * database and increments the count. The release handler given to each ExtendedSharkTransaction
 * calls releaseDbTransaction, which decrements the count and wakes waiting threads. Subclasses set
 * the timeout and maximum through the protected setters.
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
	 * A fair lock lets waiting threads acquire it roughly in arrival order.
	 */
	private final Lock lock = new ReentrantLock(true);
	private final Condition available = lock.newCondition();

	private int timeout;
	private int maxTransactionCount;
	/**
	 * Written only while lock is held, by getDbTransaction and releaseDbTransaction.
	 */
	private int currentTransactionCount = 0;
	private final Tenant tenant;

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
		// The anonymous handler ties the release back to this factory, so the count drops when its
		// released method runs.
		return new ExtendedSharkTransaction(getDbTransaction(), new ExtendedSharkTransaction.ReleaseHandler() {
			@Override
			public void released(ExtendedSharkTransaction sharkTransaction) {
				AbstractDodsTransactionFactory.this.releaseDbTransaction(sharkTransaction.getDODSTransaction());
			}
		});
	}

	protected DBTransaction createDbTransaction() throws TransactionException {
		try {
			// The tenant identifier names the logical database; any failure, including the lookup,
			// is wrapped in a TransactionException.
			DBTransaction dbTransaction = DODS.getDatabaseManager().findLogicalDatabase(tenant.getIdentifier())
					.createTransaction();
			TransactionCalleeLogger.logCallee(logger, dbTransaction);
			return dbTransaction;
		} catch (Exception ex) {
			throw new TransactionException("Cannot create DODS transaction", ex);
		}
	}

	private DBTransaction getDbTransaction() throws TransactionException {
		long started = System.currentTimeMillis();
		lock.lock();
		try {
			// The start time is taken before the lock is acquired, so time spent waiting for the
			// lock counts against the timeout.
			waitForAvailableTransactions(started);
			DBTransaction dbTransaction = createDbTransaction();
			// The count goes up only after creation succeeds, so a failing createDbTransaction
			// leaves it unchanged.
			currentTransactionCount++;
			if (logger.isDebugEnabled()) {
				logger.debug("{}: DBTransactionCreated [{}] - status: {}", this, transactionId(dbTransaction),
						currentStatus());
			}

			return dbTransaction;
		} finally {
			lock.unlock();
		}
	}

	private void waitForAvailableTransactions(long startedTime) throws TransactionException {
		while (!transactionAvailable()) {
			long elapsed = System.currentTimeMillis() - startedTime;
			// Remaining seconds are recomputed on each pass from whole elapsed seconds: a timeout
			// of 30 with 2.7 s elapsed gives 28. A zero or negative value makes await return false
			// at once, so the call times out.
			long remaining = timeout - TimeUnit.MILLISECONDS.toSeconds(elapsed);
			if (logger.isDebugEnabled()) {
				logger.debug("{}: No shark transactions currently available (timeout in {} [s]) - {}", this, remaining,
						currentStatus());
			}
			try {
				// await releases the lock while waiting, and any wakeup loops back to recheck
				// availability.
				if (!available.await(remaining, TimeUnit.SECONDS)) {
					throw new TransactionException("Waiting for available shark transaction timed out (deadlock?)");
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				throw new TransactionException("Thread waiting for shark transaction was interrupted", ex);
			}
		}
	}

	private boolean transactionAvailable() {
		// A maximum of zero or less means there is no limit.
		if (maxTransactionCount > 0) {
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
				logger.debug("{}: DBTransactionReleased [{}] - {}", this, transactionId(dbTransaction),
						currentStatus());
			}
			available.signalAll();
		} finally {
			lock.unlock();
		}
	}

	private String currentStatus() {
		return new StringBuilder().append("transactionCount:").append(currentTransactionCount).append(" | ")
				.append("max: ").append(maxTransactionCount).toString();
	}

	private int transactionId(DBTransaction transaction) {
		if (transaction == null) {
			// -1 stands for a null transaction in log messages.
			return -1;
		} else {
			return transaction.hashCode();
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

}
