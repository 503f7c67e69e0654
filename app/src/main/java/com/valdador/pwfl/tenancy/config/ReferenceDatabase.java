package com.valdador.pwfl.tenancy.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The database a new client's database is restored from: its name and the credentials to dump it.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ReferenceDatabase {

	@XmlAttribute
	private String dbName;
	@XmlAttribute
	private String dbUsername;
	@XmlAttribute
	private String dbPassword;

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbUsername() {
		return dbUsername;
	}

	public void setDbUsername(String dbUsername) {
		this.dbUsername = dbUsername;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}
}
