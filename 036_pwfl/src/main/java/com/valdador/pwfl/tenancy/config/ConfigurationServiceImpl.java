/*
 * Keeps the tenant configuration in memory and writes the whole object back to the same file after
 * every change. The configuration is loaded once at startup from configuration.xml on the
 * classpath through JAXB. Each client that is loaded, added or replaced is given the
 * configuration's shared defaults. Adding a client can also create its database: a runner on the
 * default tenant's data source creates it, and a runner on the new client's own data source loads
 * the schema. Every mutator changes the one shared client list and then saves at once.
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

	/**
	 * Set by init and then changed in place. getConfiguration returns this same instance, so
	 * callers see later additions and removals.
	 */
	private Configuration configuration;
	private final String CONFIG_FILE_PATH = "classpath:configuration.xml";
	
	@PostConstruct
	private void init() throws FileNotFoundException, JAXBException{
		// ResourceUtils.getFile needs the classpath resource to exist as a file on disk. A
		// resource inside a jar cannot be resolved this way: it throws FileNotFoundException, and
		// bean startup fails.
		File file = ResourceUtils.getFile(CONFIG_FILE_PATH);
    	JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
    	Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
    	
    	configuration = (Configuration) jaxbUnmarshaller.unmarshal(file);
    	// Runs after unmarshalling so that every client read from the file is given the
    	// configuration's defaults.
    	applyDefaultValues();
	}

	private void applyDefaultValues() {
		for (Client client : configuration.getClients()) {
			applyDefaultValues(client);
		}
	}
	
	private void applyDefaultValues(Client client){
		client.setDefaults(configuration.getDefaults());
	}
	
	@Override
	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public void addClient(Client client, boolean createDatabase, String schemaSource, String schemaFromClient) {
		client.setUnsynchronized(true);
		applyDefaultValues(client);
		configuration.getClients().add(client);
		// The configuration is saved before any database work. If creating or loading the database
		// then throws, the client is still in the saved file.
		saveConfiguration();
		if(createDatabase){
			createDatabaseAndLoadSchema(client, schemaSource, schemaFromClient);
		}
	}
	
	/**
	 * Order matters: the database must exist before a data source pointing at it can load the
	 * schema.
	 */
	private void createDatabaseAndLoadSchema(Client client, String schemaSource, String schemaFromClient){
		String newDbName = client.getDatabase().getName();
		createDatabase(newDbName);
		loadDatabaseSchema(client, schemaSource, schemaFromClient);
	}

	private void createDatabase(String databaseName) {
		// Creation goes over the default tenant's connection because the new client's database
		// cannot be connected to until it exists.
		ScriptRunner scriptRunnerForDefaultTenant = ScriptRunner.forDataSource(DataSourceFactory.getDataSourceForDefaultTenant());
		scriptRunnerForDefaultTenant.createDatabase(databaseName);
	}
	
	private void loadDatabaseSchema(Client client, String schemaSource, String schemaFromClient) {
		ScriptRunner scriptRunnerForClient = ScriptRunner.forDataSource(DataSourceFactory.generateDataSourceForClientConfiguration(client));
		scriptRunnerForClient.loadDatabaseSchema(client, schemaSource, schemaFromClient);
	}

	@Override
	public void changeClient(String clientId, Client newClient) {
		List<Client> clients = configuration.getClients();
		// The index loop lets the match be replaced in place with set, so the client keeps its
		// position in the list. An unknown id changes nothing and saves nothing.
		for(int i = 0; i < clients.size(); i++){
			Client client = clients.get(i);
			if(client.getId().equals(clientId)){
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
		for(Client client : clients){
			if(client.getId().equals(clientId)){
				// Removing inside the for-each works only because of the break right after it;
				// carrying on the iteration would throw ConcurrentModificationException. Only the
				// first client with a matching id is removed.
				clients.remove(client);
				saveConfiguration();
				break;
			}
		}
	}
	
	@Override
	public void saveConfiguration(){
		try {
			// Overwrites the same file that init read, as formatted XML. Any failure, including a
			// missing file, is rethrown as an unchecked ServiceException.
			File file = ResourceUtils.getFile(CONFIG_FILE_PATH);
			JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.marshal(configuration, file);
		} catch (Exception e){
			throw new ServiceException(e);
		}
	}

	@Override
	public void addReferenceDatabase(ReferenceDatabase referenceDatabase) {
		// Replaces any earlier reference database and saves at once. ScriptRunner reads it back
		// from this service when restoring from the reference.
		configuration.setReferenceDatabase(referenceDatabase);
		saveConfiguration();
	}

}
