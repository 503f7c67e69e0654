/*
 * Reads and changes the tenant configuration; the implementation shown persists each change to
 * configuration.xml.
 */
package com.valdador.pwfl.tenancy.config;

public interface ConfigurationService {

	public Configuration getConfiguration();

	public void addClient(Client client, boolean createDatabase);

	public void changeClient(String clientId, Client client);

	public void deleteClient(String clientId);

	public void saveConfiguration();

}
