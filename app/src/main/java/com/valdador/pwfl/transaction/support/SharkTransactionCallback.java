package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.support.WrappedCheckedException;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Work done in the current engine transaction. Checked exceptions leave wrapped, so that
 * SharkTransactionTemplate can rethrow them as they were.
 */
public abstract class SharkTransactionCallback<T> implements TransactionCallback<T> {

	@Override
	public final T doInTransaction(TransactionStatus status) {
		try {
			return doInSharkTransaction(SharkTransactionUtils.currentSharkTransaction(), status);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new WrappedCheckedException(e);
		}
	}

	public abstract T doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception;
}
