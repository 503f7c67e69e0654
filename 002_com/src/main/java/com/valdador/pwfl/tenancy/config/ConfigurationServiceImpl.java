/*
 * Holds a Spring-managed copy of the tenant configuration, loaded from configuration.xml after
 * construction. Every add, change and delete edits the in-memory client list and then rewrites the
 * whole file. Adding can also create the tenant database and load its schema. This copy is
 * separate from the static Configuration instance, and nothing here updates that instance, so the
 * two diverge after the first change until they are reloaded.
 */
package com.valdador.pwfl.tenancy.config;

import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.database.script.ScriptRunner;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

@Service("configurationService")
public class ConfigurationServiceImpl implements ConfigurationService {

	/**
	 * Assigned once in init and then changed in place by the mutating methods.
	 */
	private Configuration configuration;

	private final String CONFIG_FILE_PATH = "classpath:configuration.xml";

	@PostConstruct
	private void init() throws FileNotFoundException, JAXBException {
		File file = ResourceUtils.getFile(CONFIG_FILE_PATH);
		JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		configuration = (Configuration) jaxbUnmarshaller.unmarshal(file);

		// Links each loaded client to the defaults so that missing values fall back to them.
		applyDefaultValues();
	}

	private void applyDefaultValues() {
		for (Client client : configuration.getClients())
			applyDefaultValues(client);
	}

	private void applyDefaultValues(Client client) {
		client.setDefaults(configuration.getDefaults());
	}

	@Override
	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public void addClient(Client client, boolean createDatabase) {
		// New clients start out marked as unsynchronized.
		client.setUnsynchronized(true);
		applyDefaultValues(client);
		configuration.getClients().add(client);
		// The file is saved before any database work, so a client whose database creation fails
		// still stays in the configuration.
		saveConfiguration();
		if (createDatabase) {
			createDatabaseAndLoadSchema(client);
		}
	}

	private void createDatabaseAndLoadSchema(Client client) {
		// The database is created through the default tenant's data source before the schema is
		// loaded through a data source built from the client, which needs that database to exist.
		createDatabase(client.getDatabase().getName());
		loadDatabaseSchema(client);
	}

	private void createDatabase(String databaseName) {
		ScriptRunner scriptRunnerForDefaultTenant = ScriptRunner
				.forDataSource(DataSourceFactory.getDataSourceForDefaultTenant());
		scriptRunnerForDefaultTenant.createDatabase(databaseName);
	}

	private void loadDatabaseSchema(Client client) {
		ScriptRunner scriptRunnerForClient = ScriptRunner
				.forDataSource(DataSourceFactory.generateDataSourceForClientConfiguration(client));
		scriptRunnerForClient.loadDatabaseSchema();
	}

	@Override
	public void changeClient(String clientId, Client newClient) {
		List<Client> clients = configuration.getClients();
		for (int i = 0; i < clients.size(); i++) {
			Client client = clients.get(i);
			if (client.getId().equals(clientId)) {
				// The replacement is linked to the defaults before it is stored.
				applyDefaultValues(newClient);
				// The replacement takes the old entry's position in the list, so the client order
				// in the file is kept.
				clients.set(i, newClient);
				saveConfiguration();
				break;
			}
		}
	}

	@Override
	public void deleteClient(String clientId) {
		List<Client> clients = configuration.getClients();
		for (Client client : clients) {
			if (client.getId().equals(clientId)) {
				// The break right after the removal ends the loop before the iterator can detect
				// the change to the list; only the first matching client is removed.
				clients.remove(client);
				saveConfiguration();
				break;
			}
		}
	}

	@Override
	public void saveConfiguration() {
		try {
			File file = ResourceUtils.getFile(CONFIG_FILE_PATH);
			JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.marshal(configuration, file);
		} catch (Exception e) {
			// Any failure in resolving, marshalling or writing the file is rethrown as the
			// unchecked ServiceException.
			throw new ServiceException(e);
		}
	}

}
