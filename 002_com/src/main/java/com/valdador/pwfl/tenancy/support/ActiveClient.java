/*
 * Finds the configured client whose id equals the identifier of the thread's current tenant,
 * scanning the client list in order and throwing if none matches.
 */
package com.valdador.pwfl.tenancy.support;

import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;

public class ActiveClient {

	public static Client get() {
		String clientId = TenancyContext.getTenant().getIdentifier();
		for (Client client : Configuration.getInstance().getClients()) {
			if (client.getId().equals(clientId))
				return client;
		}
		throw new RuntimeException("Impossible happend...");
	}
	
}
