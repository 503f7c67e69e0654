/*
 * Loads the tenant configuration from configuration.xml on the classpath into a static instance
 * and writes that instance back to the same file. init must run before getInstance returns
 * anything other than null, and update writes whatever the instance holds at that moment. After
 * loading, every client is linked to the defaults element so that its missing id, name and
 * database values fall back to it. ResourceUtils.getFile needs the resource to resolve to a file
 * on disk, and it throws FileNotFoundException when it does not.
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

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class Configuration {

	/**
	 * Set only by init; each call to init replaces it.
	 */
	private static Configuration instance;

	@XmlElement(name = "database-type")
	private String databaseType;

	@XmlElement(name = "objectIdColumnName")
	private String objectIdColumnName;

	@XmlElement(name = "versionColumnName")
	private String versionColumnName;

	/**
	 * Mapped from the "default-client" element, despite the field's name.
	 */
	@XmlElement(name = "default-client")
	private String defaultDatabase;

	@XmlElement(name = "defaults")
	private Client defaults;

	/**
	 * The wrapper element takes the default name "clients", and each entry is a "client" element
	 * inside it.
	 */
	@XmlElement(name = "client", type = Client.class)
	@XmlElementWrapper
	private List<Client> clients = new ArrayList<>();

	public static void init() throws FileNotFoundException, JAXBException {
		File file = ResourceUtils.getFile("classpath:configuration.xml");
		JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		instance = (Configuration) jaxbUnmarshaller.unmarshal(file);

		// Has to follow the unmarshal call because it reads the new instance; without it, clients
		// would not inherit the defaults.
		applyDefaultValues();
	}

	public static void update() throws FileNotFoundException, JAXBException {
		File file = ResourceUtils.getFile("classpath:configuration.xml");
		JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// Overwrites configuration.xml in place, and the defaults link is not written because
		// Client does not map it.
		jaxbMarshaller.marshal(instance, file);
	}

	private static void applyDefaultValues() {
		for (Client client : getInstance().getClients()) {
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
	
	public Client getClient(String clientId) {
		if (clientId != null) {
			for (Client client : clients) {
				// Matches through getId, so a client with no id of its own matches on the
				// defaults' id; the first match in list order wins.
				if (client.getId().equals(clientId)) {
					return client;
				}
			}
		}
		return null;
	}
	
	public boolean isClientExist(String clientId) {
		Client client = getClient(clientId);
		if (client == null) {
			return false;
		}
		return true;
	}

}
