/*
 * Stand-in for org.enhydra.shark.api.internal.transaction.TransactionFactory of the workflow engine
 * (outside code that no registry serves), written from the program's callers: the engine makes the
 * class named by the TransactionManagerClassName property, configures it and asks it for transactions.
 */
package org.enhydra.shark.api.internal.transaction;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

public interface TransactionFactory {

	void configure(CallbackUtilities cus) throws RootException;

	SharkInternalTransaction createTransaction() throws TransactionException;
}
