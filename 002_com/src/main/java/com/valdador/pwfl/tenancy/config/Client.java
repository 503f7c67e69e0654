/*
 * Holds one tenant entry mapped to XML through JAXB, whose id and name fall back to a linked
 * defaults client when they are not set. The defaults link is not serialized and has to be set
 * again through setDefaults after every load.
 */
package com.valdador.pwfl.tenancy.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class Client {
	
	/**
	 * Not annotated, so with XmlAccessType.NONE it is never written to or read from XML.
	 */
	private Client defaults;
	
	@XmlAttribute
    private String id;
    @XmlAttribute
    private String name;
    @XmlAttribute
	private boolean unsynchronized;
    
    @XmlElement
    private Database database;
    
    protected void setDefaults(Client defaults) {
    	this.defaults = defaults;
    	// Only a database present at this call is linked to the default database; one assigned
    	// later through setDatabase stays unlinked until setDefaults runs again.
    	if (database != null && defaults != null) {
    		database.setDefaults(defaults.getDatabase());
    	}
    }

	public String getId() {
		return id != null ? id : defaults != null ? defaults.getId() : null;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name != null ? name : defaults != null ? defaults.getName() : null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUnsynchronized() {
		return unsynchronized;
	}

	public void setUnsynchronized(boolean unsynchronized) {
		this.unsynchronized = unsynchronized;
	}
	
	public Database getRealDatabase() {
		return database;
	}

	/**
	 * Never null, but the fresh Database returned when none is stored is not kept, so changes to
	 * it are lost.
	 */
	public Database getDatabase() {
		return database != null ? database : new Database();
	}

	public void setDatabase(Database database) {
		this.database = database;
	}
    
}
