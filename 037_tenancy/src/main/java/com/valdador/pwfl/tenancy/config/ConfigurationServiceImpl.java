/*
 * Loads the tenant configuration from the classpath XML file at startup with JAXB, copies the
 * shared defaults into every client, and keeps the result in memory as the one copy callers read
 * and modify. Every change to the client list (add, replace, delete) rewrites the whole XML file
 * through saveConfiguration. Adding a client can also create its database and load its schema
 * through ScriptRunner: first against the default tenant's data source, then against one built
 * from the client's settings.
 */
package com.valdador.pwfl.tenancy.config;

import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.tenancy.database.script.ScriptRunner;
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

	private Configuration configuration;

	private final String CONFIG_FILE_PATH = "classpath:configuration.xml";

	@PostConstruct
	private void init() throws FileNotFoundException, JAXBException {
		// ResourceUtils resolves the classpath location to a real File and throws
		// FileNotFoundException when the resource is not on the file system, for example inside a
		// jar, so the bean cannot be created.
		File file = ResourceUtils.getFile(CONFIG_FILE_PATH);

		JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		configuration = (Configuration) jaxbUnmarshaller.unmarshal(file);

		// Defaults can only be applied after unmarshalling, because each client gets the
		// configuration's defaults object set on it.
		applyDefaultValues();
	}

	private void applyDefaultValues() {
		for (Client client : configuration.getClients()) {
			applyDefaultValues(client);
		}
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
		// New clients are flagged unsynchronized and get defaults before joining the list. The
		// file is saved before any database work, so the entry is already on disk if database
		// creation then throws.
		client.setUnsynchronized(true);
		applyDefaultValues(client);
		configuration.getClients().add(client);
		saveConfiguration();

		if (createDatabase) {
			createDatabaseAndLoadSchema(client);
		}

	}

	private void createDatabaseAndLoadSchema(Client client) {
		// The database must exist before a schema can be loaded into it, so the default tenant
		// creates it first; only then does a data source built from the client's own settings run
		// the schema script.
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

			// Replaces only the first client whose id matches. With no match nothing changes and
			// the file is not rewritten.
			if (client.getId().equals(clientId)) {
				applyDefaultValues(newClient);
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
				// Breaking right after the remove stops the for-each from advancing its iterator
				// over the changed list, which would throw ConcurrentModificationException.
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
			// Any failure, including a location that does not resolve to a file, surfaces as an
			// unchecked ServiceException.
			throw new ServiceException(e);
		}
	}

}
