/*
 * Adapts a result-less callback to SharkTransactionCallback: the final doInSharkTransaction runs
 * the subclass hook, then returns null.
 */
package com.valdador.pwfl.transaction.support;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.TransactionStatus;

public abstract class SharkTransactionCallbackWithoutResult extends SharkTransactionCallback<Object> {

	@Override
	public final Object doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
		doInSharkTransactionWithoutResult(transaction, status);
		// Callers always get null here, since subclasses can only supply the void hook.
		return null;
	}

	public abstract void doInSharkTransactionWithoutResult(SharkTransaction sharkTransaction, TransactionStatus status) throws Exception;
}
