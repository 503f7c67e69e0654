/*
 * Contract for reading the configuration and adding, changing or deleting clients and reference
 * databases, then saving the result.
 */
package com.valdador.pwfl.tenancy.config;

public interface ConfigurationService {

	Configuration getConfiguration();
	
	void addClient(Client client, boolean createDatabase, String returnViewName, String actionName);
	
	void changeClient(String clientId, Client newClient);
	
	void deleteClient(String clientId);
	
	void saveConfiguration();
	
	void addReferenceDatabase(ReferenceDatabase r);
}
