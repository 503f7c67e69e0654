/*
 * Builds once, as a lazy singleton, an ordered read-only collection of Tenant objects for every
 * configured client. The default database comes first, then the other clients in configuration
 * order. init must be called before getInstance, which otherwise fails with
 * IllegalArgumentException.
 */
package com.valdador.pwfl.tenancy;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

public class TenantRegistry {

	private static TenantRegistry instance;

	public static void init() {
		if (instance == null) {
			TenantRegistry tr = new TenantRegistry();
			tr.initialize();
			// Published only after initialize completes, so a failure leaves instance null and a
			// later init call tries again.
			instance = tr;
		}
	}

	public static TenantRegistry getInstance() {
		Assert.notNull(instance, "TenantRegistry must be initialized first");
		return instance;
	}

	/**
	 * LinkedHashMap keeps insertion order, so iteration starts with the default tenant.
	 */
	private final Map<String, Tenant> tenants = new LinkedHashMap<String, Tenant>();

	private void initialize() {
		String defaultDb = Configuration.getInstance().getDefaultDatabase();
		List<Client> clients = Configuration.getInstance().getClients();
		// Fails the Tenant assertion when the default database is not a configured client.
		Tenant tenant = new Tenant(defaultDb);
		tenants.put(tenant.getIdentifier(), tenant);
		for (Client client : clients) {
			// Skips the default client so it is neither created twice nor moved out of first
			// position.
			if (!client.getId().equals(defaultDb)) {
				tenant = new Tenant(client.getId());
				tenants.put(tenant.getIdentifier(), tenant);
			}
		}
	}

	public Collection<Tenant> getTenants() {
		// Read-only view of the live map values; callers cannot add or remove tenants through it.
		return Collections.unmodifiableCollection(tenants.values());
	}

}
