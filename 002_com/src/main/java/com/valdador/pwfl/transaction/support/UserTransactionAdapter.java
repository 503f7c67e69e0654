/*
 * Presents an ExtendedSharkTransaction as a Shark DODS user transaction and passes commit,
 * rollback, release and the DODS transaction through to it. When created without commit/rollback
 * permission, as the one-argument create does, all three operations throw instead, so code holding
 * the adapter cannot end the underlying transaction.
 */
package com.valdador.pwfl.transaction.support;

import com.lutris.appserver.server.sql.DBTransaction;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;

import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.usertransaction.SharkDODSUserTransaction;
import org.springframework.util.Assert;

public class UserTransactionAdapter extends SharkDODSUserTransaction {

	private ExtendedSharkTransaction transaction;
	private boolean restricted;
	
	private UserTransactionAdapter(ExtendedSharkTransaction transaction, boolean allowCommitRollback) {
		// The superclass gets the same DODS transaction, but getDODSTransaction is overridden to
		// read it from the wrapped transaction on every call.
		super(transaction.getDODSTransaction());
		this.transaction = transaction;
		this.restricted = !allowCommitRollback;
	}
	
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
		return transaction.getDODSTransaction();
	}
	
	@Override
	public void commit() throws TransactionException {	
		restricted();
		transaction.commit();
	}
	
	@Override
	public void rollback() throws TransactionException {
		restricted();
		transaction.rollback();
	}
	
	@Override
	public void release() throws TransactionException {
		restricted();
		transaction.release();
	}
	
	/**
	 * Shared guard for commit, rollback and release; it throws before anything reaches the wrapped
	 * transaction.
	 */
	private void restricted() throws TransactionException {
		if (restricted) {
			throw new TransactionException("Release on UserTransactionAdapter is not allowed. Possible wrong transactional code.");
		}
	}
}
