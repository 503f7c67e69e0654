/*
 * Shark TransactionFactory that sends each createTransaction call to a per-tenant
 * DODSExtendedTransactionFactory, chosen by the current tenant context. configure builds and
 * configures one delegate per tenant through the base class, so it must be called before
 * createTransaction.
 */
package com.valdador.pwfl.tenancy.transaction;

import com.talrarex.enhydra.shark.transaction.DODSExtendedTransactionFactory;
import com.valdador.pwfl.tenancy.Tenant;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.transaction.SharkInternalTransaction;
import org.enhydra.shark.api.internal.transaction.TransactionFactory;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

public class TenancyRoutingTransactionFactory extends AbstractTenancyRoutingTransactionFactory<TransactionFactory>
		implements TransactionFactory {

	@Override
	protected TransactionFactory createFactory(Tenant tenant, CallbackUtilities cus) throws RootException {
		final TransactionFactory factory = new DODSExtendedTransactionFactory(tenant);
		// Each delegate is configured with the same CallbackUtilities before it is stored, so
		// every tenant's factory is set up from one configuration source.
		factory.configure(cus);
		return factory;
	}

	@Override
	public void configure(CallbackUtilities cus) throws RootException {
		super.configure(cus);
	}

	@Override
	public SharkInternalTransaction createTransaction() throws TransactionException {
		return getTransactionFactory().createTransaction();
	}

}
