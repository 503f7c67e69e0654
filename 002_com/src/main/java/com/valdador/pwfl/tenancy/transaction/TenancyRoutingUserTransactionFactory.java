/*
 * Shark UserTransactionFactory that routes each createTransaction call to a per-tenant
 * DODSExtendedUserTransactionFactory, chosen by the current tenant context. The base-class
 * configure creates one configured delegate per registered tenant, and this must happen before any
 * transaction is requested.
 */
package com.valdador.pwfl.tenancy.transaction;

import com.talrarex.enhydra.shark.usertransaction.DODSExtendedUserTransactionFactory;
import com.valdador.pwfl.tenancy.Tenant;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.usertransaction.UserTransactionFactory;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

public class TenancyRoutingUserTransactionFactory extends AbstractTenancyRoutingTransactionFactory<UserTransactionFactory>
		implements UserTransactionFactory {

	@Override
	protected UserTransactionFactory createFactory(Tenant tenant, CallbackUtilities cus) throws RootException {
		final UserTransactionFactory factory = new DODSExtendedUserTransactionFactory(tenant);
		// Every delegate receives the same CallbackUtilities, so all tenants are configured from
		// one shared source.
		factory.configure(cus);
		return factory;
	}

	@Override
	public void configure(CallbackUtilities cus) throws RootException {
		super.configure(cus);
	}

	@Override
	public UserTransaction createTransaction() throws TransactionException {
		// Throws IllegalStateException when the current tenant has no delegate.
		return getTransactionFactory().createTransaction();
	}

}
