/*
 * Creates Shark user transactions for a tenant. configure reads the maximum transaction count and
 * the timeout in seconds from Shark's callback properties, with defaults of 20 and 300. It passes
 * both to setters inherited from AbstractDodsTransactionFactory. createTransaction wraps each
 * inherited Shark transaction in a UserTransactionAdapter before returning it.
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

public class DODSExtendedUserTransactionFactory extends AbstractDodsTransactionFactory 
	implements UserTransactionFactory
{

	private static final String MAX_TRANSACTION_COUNT_PARAM_NAME = "DODSExtendedUserTransactionFactory.maxTransactionCount";
	private static final String TIMEOUT_PARAM_NAME = "DODSExtendedUserTransactionFactory.timeout";
	
	public DODSExtendedUserTransactionFactory(Tenant tenant) {
        super(tenant);
    }
	
    @Override
    public void configure(CallbackUtilities callbackUtilities) throws RootException {
        // Integer.parseInt throws the unchecked NumberFormatException on a non-numeric property
        // value, so that error leaves configure directly rather than as a RootException.
        int maxTransactions = Integer.parseInt(callbackUtilities.getProperty(MAX_TRANSACTION_COUNT_PARAM_NAME, "20"));
        int timeout = Integer.parseInt(callbackUtilities.getProperty(TIMEOUT_PARAM_NAME, "300"));
        setMaxTransactionCount(maxTransactions);
        setTimeout(timeout);
        logger.info("UserTransactionFactory: maxTransactionCount={}, timeout={} [s]", maxTransactions, timeout);
    }

    @Override
    public UserTransaction createTransaction() throws TransactionException {
        return UserTransactionAdapter.create(createSharkTransaction(), true);
    }


}
