/*
 * Builds Shark transactions for one tenant on top of the inherited DODS factory. configure reads a
 * transaction limit and a timeout from the engine's callback properties and applies them, and
 * createTransaction returns the inherited Shark transaction unchanged.
 */
package com.talrarex.enhydra.shark.transaction;

import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.transaction.AbstractDodsTransactionFactory;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.transaction.SharkInternalTransaction;
import org.enhydra.shark.api.internal.transaction.TransactionFactory;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

public class DODSExtendedTransactionFactory extends AbstractDodsTransactionFactory implements TransactionFactory {

	private static final String MAX_TRANSACTION_COUNT_PARAM_NAME = "DODSExtendedTransactionFactory.maxTransactionCount";
	private static final String TIMEOUT_PARAM_NAME = "DODSExtendedTransactionFactory.timeout";
	
	public DODSExtendedTransactionFactory(Tenant tenant) {
		super(tenant);
	}

	@Override
	public void configure(CallbackUtilities cus) throws RootException {
		// A missing property falls back to 20 transactions or 300 seconds. Both values are parsed
		// before either setter runs, so a non-integer value throws NumberFormatException and
		// neither setting is applied.
		int maxTransactions = Integer.parseInt(cus.getProperty(MAX_TRANSACTION_COUNT_PARAM_NAME, String.valueOf(20)));
		int timeout = Integer.parseInt(cus.getProperty(TIMEOUT_PARAM_NAME, String.valueOf(300)));
		setMaxTransactionCount(maxTransactions);
		setTimeout(timeout);
		
		logger.info("UserTransactionFactory: maxTransactionCount={}, timeout={} [s]", maxTransactions, timeout);
	}

	@Override
	public SharkInternalTransaction createTransaction() throws TransactionException {
		return createSharkTransaction();
	}

}
