/*
 * Wraps an ExtendedSharkTransaction as a Shark DODS user transaction and forwards commit, rollback
 * and release to it. Instances come only from the two create factories. The one-argument form
 * builds a restricted adapter, whose end-of-transaction calls throw TransactionException instead
 * of reaching the wrapped transaction.
 */
package com.valdador.pwfl.transaction.support;

import com.lutris.appserver.server.sql.DBTransaction;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;

import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.usertransaction.SharkDODSUserTransaction;
import org.springframework.util.Assert;

public class UserTransactionAdapter extends SharkDODSUserTransaction {

	private ExtendedSharkTransaction transaction;
	/**
	 * Set once in the constructor as the inverse of allowCommitRollback; while true, commit,
	 * rollback and release are refused.
	 */
	private boolean restricted; // prevents to close shark transaction

	private UserTransactionAdapter(ExtendedSharkTransaction transaction, boolean allowCommitRollback) {
		super(transaction.getDODSTransaction());
		this.transaction = transaction;
		this.restricted = !allowCommitRollback;
	}

	/**
	 * Same as create(transaction, false), so the result is restricted.
	 */
	public static UserTransactionAdapter create(ExtendedSharkTransaction transaction) {
		Assert.notNull(transaction, "Underling transaction must not be null");
		return new UserTransactionAdapter(transaction, false);
	}

	public static UserTransactionAdapter create(ExtendedSharkTransaction transaction, boolean allowCommitRollback) {
		Assert.notNull(transaction, "Underling transaction must not be null");
		return new UserTransactionAdapter(transaction, allowCommitRollback);
	}

	@Override
	public DBTransaction getDODSTransaction() {
		return this.transaction.getDODSTransaction();
	}

	@Override
	public void commit() throws TransactionException {
		restricted();
		this.transaction.commit();
	}

	@Override
	public void rollback() throws TransactionException {
		restricted();
		this.transaction.rollback();
	}

	@Override
	public void release() throws TransactionException {
		restricted();
		this.transaction.release();
	}

	/**
	 * Throws before the wrapped call runs, so a restricted adapter leaves the underlying
	 * transaction untouched; the message says release even when commit or rollback triggered it.
	 */
	private void restricted() throws TransactionException {
		if (restricted) {
			throw new TransactionException(
					"Release on UserTransactionAdapter is not allowed. Possible wrong transactional code.");
		}
	}
}
