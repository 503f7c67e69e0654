/*
 * Stand-in for org.enhydra.shark.api.internal.usertransaction.UserTransactionFactory of the workflow
 * engine (outside code that no registry serves), written from the program's callers: the engine makes
 * the class named by the UserTransactionManagerClassName property.
 */
package org.enhydra.shark.api.internal.usertransaction;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

public interface UserTransactionFactory {

	void configure(CallbackUtilities cus) throws RootException;

	UserTransaction createTransaction() throws TransactionException;
}
