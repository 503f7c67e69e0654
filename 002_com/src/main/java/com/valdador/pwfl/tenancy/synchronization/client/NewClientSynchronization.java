/*
 * Marks one client as synchronized, runs the XPDL package synchronization for it and then saves
 * the client through ConfigurationService. If any step fails, the flag is set back to
 * unsynchronized.
 */
package com.valdador.pwfl.tenancy.synchronization.client;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.ConfigurationService;
import com.valdador.pwfl.tenancy.synchronization.xpdl.XpdlSynchronization;
import com.valdador.pwfl.util.SpringContext;

public class NewClientSynchronization {

	private final String clientId;
	/**
	 * Taken from the Spring context when the object is constructed, so the context must already be
	 * running.
	 */
	private ConfigurationService cs = SpringContext.getBean(ConfigurationService.class);

	public NewClientSynchronization(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * The flag is cleared before the work starts. Any exception from the packages or from
	 * changeClient resets it to true and is swallowed, so the caller gets no error. changeClient
	 * runs only after the packages succeed.
	 */
	public void synchronize() {
		// This line is outside the try, so if no client is found for clientId, the
		// setUnsynchronized call fails before any recovery.
		Client client = Configuration.getInstance().getClient(clientId);
		client.setUnsynchronized(false);

		try {
			synchronizePackages();

			cs.changeClient(clientId, client);
		} catch (Exception e) {
			client.setUnsynchronized(true);
		}
	}

	private void synchronizePackages() {
		XpdlSynchronization ps = new XpdlSynchronization(clientId);
		ps.synchronize();
	}
}
