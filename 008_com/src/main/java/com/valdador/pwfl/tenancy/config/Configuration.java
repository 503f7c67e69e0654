/*
 * Holds the application settings as a single static Configuration, read from and written to the
 * classpath file configuration.xml with JAXB. init() must run first: it unmarshals the file into
 * the shared instance and then hands the top-level defaults to each client. Callers read and
 * change that instance through getInstance(), and update() writes it back to the same file.
 * Clients are looked up by id with a linear scan.
 */
package com.valdador.pwfl.tenancy.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.springframework.util.ResourceUtils;

/**
 * Main configuration class.
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class Configuration {

	/**
	 * Shared singleton; it stays null until init() succeeds, so getInstance() returns null before
	 * then.
	 */
	private static Configuration instance;
	
	/**
	 * With XmlAccessType.NONE, only fields carrying an XML annotation are read or written; the
	 * static instance is never mapped.
	 */
	@XmlElement(name = "database-type")
	private String databaseType;
	
	@XmlElement(name = "objectIdColumnName")
	private String objectIdColumnName;
	
	@XmlElement(name = "versionColumnName")
	private String versionColumnName;
	
	@XmlElement(name = "pathToPgDump")
	private String pathToPgDump;
	
	@XmlElement(name = "default-client")
	private String defaultDatabase;

	@XmlElement(name = "defaults")
	private Client defaults;
	
	/**
	 * Each client sits in its own client element inside a wrapper element, which takes the default
	 * name clients from the field.
	 */
	@XmlElement(name = "client", type = Client.class)
	@XmlElementWrapper
	private List<Client> clients = new ArrayList<>();

	@XmlElement(name = "reference-database")
	private ReferenceDatabase referenceDatabase;
	
	
	/**
	 * Replaces the shared instance each time it is called, so references taken from an earlier
	 * getInstance() keep the old data.
	 */
	public static void init() throws FileNotFoundException, JAXBException {

		File file = ResourceUtils.getFile("classpath:configuration.xml");
		JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		instance = (Configuration) jaxbUnmarshaller.unmarshal(file);
		// Runs after the instance is set because applyDefaultValues() reaches the clients through
		// getInstance().
		applyDefaultValues();	
	}
	
	
	/**
	 * The classpath location has to resolve to a real file on disk, or ResourceUtils throws
	 * FileNotFoundException.
	 */
	public static void update() throws FileNotFoundException, JAXBException {

		File file = ResourceUtils.getFile("classpath:configuration.xml");
		JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		jaxbMarshaller.marshal(instance, file);
		
	}
	
	private static void applyDefaultValues() {
		// The same defaults object is passed to every client rather than a separate copy for each.
		for (Client client:getInstance().getClients()) {
			client.setDefaults(getInstance().getDefaults());
		}
	}

	
	public static Configuration getInstance() {
		return instance;
	}



	public String getDatabaseType() {
		return databaseType;
	}


	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	
	public String getObjectIdColumnName() {
		return objectIdColumnName;
	}


	public void setObjectIdColumnName(String objectIdColumnName) {
		this.objectIdColumnName = objectIdColumnName;
	}


	public String getVersionColumnName() {
		return versionColumnName;
	}


	public void setVersionColumnName(String versionColumnName) {
		this.versionColumnName = versionColumnName;
	}


	public String getPathToPgDump() {
		return pathToPgDump;
	}


	public void setPathToPgDump(String pathToPgDump) {
		this.pathToPgDump = pathToPgDump;
	}


	public String getDefaultDatabase() {
		return defaultDatabase;
	}


	public void setDefaultDatabase(String defaultDatabase) {
		this.defaultDatabase = defaultDatabase;
	}


	public Client getDefaults() {
		return defaults;
	}


	public void setDefaults(Client defaults) {
		this.defaults = defaults;
	}


	public List<Client> getClients() {
		return clients;
	}


	public void setClients(List<Client> clients) {
		this.clients = clients;
	}

	
	public ReferenceDatabase getReferenceDatabase() {
		return referenceDatabase;
	}


	public void setReferenceDatabase(ReferenceDatabase referenceDatabase) {
		this.referenceDatabase = referenceDatabase;
	}


	/**
	 * A null id, or an id no client matches, returns null; with duplicate ids the first one in
	 * list order wins.
	 */
	public Client getClient(String clientId) {
		if (clientId != null){
			for (Client client : clients) {
				if (client.getId().equals(clientId)) {
					return client;
				}
			}
		}
		return null;
	}
	
	public boolean isClientExist(String clientId){
		Client client = getClient(clientId);
		if (client == null){
			return false;
		}else{
			return true;
		}
	}

}
