package com.valdador.pwfl.tenancy.support;

import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;

/**
 * Runs an action as a client of the tenancy configuration (as the current tenant on this thread),
 * and then returns the thread to the tenant it had.
 */
public class TenantAction {

	private static final TenantAction INSTANCE = new TenantAction();

	public static TenantAction get() {
		return INSTANCE;
	}

	public void tenant(String clientId, Runnable action) {
		Tenant previous = TenancyContext.getRealTenant();
		TenancyContext.setTenant(clientId);
		try {
			action.run();
		} finally {
			if (previous != null) {
				TenancyContext.setTenant(previous);
			} else {
				TenancyContext.clear();
			}
		}
	}

	/** As each synchronized client in turn. */
	public void everyTenant(Runnable action) {
		for (Client client : Configuration.getInstance().getClients()) {
			if (!client.isUnsynchronized()) {
				tenant(client.getId(), action);
			}
		}
	}

	public void defaultTenant(Runnable action) {
		tenant(Configuration.getInstance().getDefaultDatabase(), action);
	}
}
