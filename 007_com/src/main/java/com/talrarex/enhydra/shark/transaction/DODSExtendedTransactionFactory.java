/*
 * Builds a tenant-bound DODS transaction factory whose limits come from Shark properties.
 * configure reads the maximum transaction count and a timeout in seconds, defaulting to 20 and
 * 300, and hands them to the base class. createTransaction delegates to the base class's
 * createSharkTransaction.
 */
package com.talrarex.enhydra.shark.transaction;

import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.transaction.AbstractDodsTransactionFactory;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.transaction.SharkInternalTransaction;
import org.enhydra.shark.api.internal.transaction.TransactionFactory;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

/**
 * Fabryka transakcji DODS dla danego tenanta.
 */
public class DODSExtendedTransactionFactory extends AbstractDodsTransactionFactory implements TransactionFactory {

	private static final String MAX_TRANSACTION_COUNT_PARAM_NAME = "DODSExtendedTransactionFactory.maxTransactionCount";
    private static final String TIMEOUT_PARAM_NAME = "DODSExtendedTransactionFactory.timeout";

    /**
     * Konstruktor fabryki dla podanego tenanta.
     */
    public DODSExtendedTransactionFactory(Tenant tenant) {
    	super(tenant);
	}

	@Override
	public void configure(CallbackUtilities cus) throws RootException {
        // Integer.parseInt throws NumberFormatException on a non-numeric value, so a malformed
        // setting aborts configure before either limit is set.
        final int maxTransactions = Integer.parseInt(cus.getProperty(MAX_TRANSACTION_COUNT_PARAM_NAME, "20"));
        final int timeout = Integer.parseInt(cus.getProperty(TIMEOUT_PARAM_NAME, "300"));
        setMaxTransactionCount(maxTransactions);
        setTimeout(timeout);
        logger.info("UserTransactionFactory: maxTransactionCount={}, timeout={} [s]", maxTransactions, timeout);
    }

    @Override
    public SharkInternalTransaction createTransaction() throws TransactionException {
        return createSharkTransaction();
    }

}
