/*
 * Counterpart of the plain transaction factory for user transactions. configure reads its own
 * limit and timeout properties under this class's prefix and applies them to the inherited DODS
 * factory. createTransaction wraps each new Shark transaction in an adapter so callers receive the
 * UserTransaction interface.
 */
package com.talrarex.enhydra.shark.usertransaction;

import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.transaction.AbstractDodsTransactionFactory;
import com.valdador.pwfl.transaction.support.UserTransactionAdapter;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.usertransaction.UserTransactionFactory;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

@SuppressWarnings("deprecation")
public class DODSExtendedUserTransactionFactory extends AbstractDodsTransactionFactory implements UserTransactionFactory {

	private static final String MAX_TRANSACTION_COUNT_PARAM_NAME = "DODSExtendedUserTransactionFactory.maxTransactionCount";
	private static final String TIMEOUT_PARAM_NAME = "DODSExtendedUserTransactionFactory.timeout";
	
	public DODSExtendedUserTransactionFactory(Tenant tenant) {
		super(tenant);
	}

	@Override
	public void configure(CallbackUtilities cus) throws RootException {
		// Defaults are 20 transactions and 300 seconds. Both strings are parsed before the setters
		// run, so a non-numeric value throws NumberFormatException and leaves the earlier limit
		// and timeout in place.
		int maxTransactions = Integer.parseInt(cus.getProperty(MAX_TRANSACTION_COUNT_PARAM_NAME, String.valueOf(20)));
		int timeout = Integer.parseInt(cus.getProperty(TIMEOUT_PARAM_NAME, String.valueOf(300)));
		setMaxTransactionCount(maxTransactions);
		setTimeout(timeout);
		
		logger.info("UserTransactionFactory: maxTransactionCount={}, timeout={} [s]", maxTransactions, timeout);
	}

	@Override
	public UserTransaction createTransaction() throws TransactionException {
		return UserTransactionAdapter.create(createSharkTransaction(), true); 
	}

}
