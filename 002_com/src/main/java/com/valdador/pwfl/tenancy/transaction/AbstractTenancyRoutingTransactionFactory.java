/*
 * Keeps one delegate factory per tenant and hands out the one for the tenant bound to the current
 * TenancyContext. configure fills the map with one entry per tenant listed by TenantRegistry, so
 * it must run before getTransactionFactory. Subclasses supply createFactory.
 */
package com.valdador.pwfl.tenancy.transaction;

import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.TenantRegistry;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

public abstract class AbstractTenancyRoutingTransactionFactory<T> {

	private final Map<Tenant, T> factories = new HashMap<Tenant, T>();
	
	protected abstract T createFactory(Tenant tenant, CallbackUtilities cus) throws RootException;

	protected void configure(CallbackUtilities cus) throws RootException {
		final TenantRegistry registry = TenantRegistry.getInstance();
		for (final Tenant tenant : registry.getTenants()) {
			factories.put(tenant, createFactory(tenant, cus));
		}
	}

	public T getTransactionFactory() {
		final T factory = factories.get(TenancyContext.getTenant());
		// A tenant missing from the map when configure ran has no entry and fails here, rather
		// than falling back to another tenant's factory.
		if (factory == null) {
			throw new IllegalStateException("No TransactionFactory found for [" + TenancyContext.getTenant() + "]");
		}
		return factory;
	}
}
