/*
 * Describes one database connection as XML attributes plus nested connection-pool and engine-pool
 * elements, with the same null-means-unset fallback to a defaults Database. setDefaults also links
 * its own pools to the default pools, so settings resolve field by field inside a pool. When no
 * driver resolves, one is picked from the configured database type.
 */
package com.valdador.pwfl.tenancy.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class Database {

	private Database defaults;
	
	@XmlAttribute
	private String name;
	@XmlAttribute
	private String url;
	@XmlAttribute
	private String username;
	@XmlAttribute
	private String password;
	@XmlAttribute
	private String driverClassName;
	@XmlElement(name = "connection-pool")
	private ConnectionPool connectionPool;
	@XmlElement(name = "engine-pool")
	private EnginePool enginePool;
	
	/**
	 * Call this after the pools are in place; a pool set later through a setter is not linked.
	 * defaults must be non-null whenever either pool exists, since its getters are called
	 * unchecked.
	 */
	protected void setDefaults(Database defaults) {
		this.defaults = defaults;
		if (connectionPool != null) {
			connectionPool.setDefaults(defaults.getConnectionPool());
		}
		if (enginePool != null) {
			enginePool.setDefaults(defaults.getEnginePool());
		}
	}
	
	public String getName() {
		return name != null ? name : (defaults != null ? defaults.getName() : null);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url != null ? url : (defaults != null ? defaults.getUrl() : null);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username != null ? username : (defaults != null ? defaults.getUsername() : null);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password != null ? password : (defaults != null ? defaults.getPassword() : null);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverClassName() {
		String driver = driverClassName != null ? driverClassName : (defaults != null ? defaults.getDriverClassName() : null);
		// Example: with no driver set anywhere and type "oracle", the Oracle driver comes back.
		// Any other type, including null or a differently cased name, leaves null.
		if (driver == null) {
			// no driver configured: derive it from the database type
			String databaseType = Configuration.getInstance().getDatabaseType();
			if ("postgres".equals(databaseType)) {
				driver = "org.postgresql.Driver";
			}
			if ("mssql".equals(databaseType)) {
				driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			}
			if ("oracle".equals(databaseType)) {
				driver = "oracle.jdbc.driver.OracleDriver";
			}
			if ("db2".equals(databaseType)) {
				driver = "com.ibm.db2.jcc.DB2Driver";
			}
		}
		return driver;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	/**
	 * Without a pool of its own, the defaults' pool object itself is returned, so setters called
	 * on it affect every database falling back to it.
	 */
	public ConnectionPool getConnectionPool() {
		return connectionPool != null ? connectionPool : (defaults != null ? defaults.getConnectionPool() : null);
	}

	public void setConnectionPool(ConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
	}

	public EnginePool getEnginePool() {
		return enginePool != null ? enginePool : (defaults != null ? defaults.getEnginePool() : null);
	}

	public void setEnginePool(EnginePool enginePool) {
		this.enginePool = enginePool;
	}

}
