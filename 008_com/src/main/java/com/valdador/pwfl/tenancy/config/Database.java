/*
 * Describes one database connection bound from XML attributes plus an optional nested
 * connection-pool element, with each getter falling back to a linked defaults Database when its
 * own value is null. setDefaults also links the nested pool to the defaults' pool, so pool
 * settings inherit through the same chain. The driver class name has one more fallback, chosen
 * from the configured database type.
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

    /**
     * Defaults must be non-null when a pool was bound here, since its pool is read. Only an own
     * pool needs linking, because without one getConnectionPool already returns the defaults'
     * pool.
     */
    protected void setDefaults(Database defaults) {
        this.defaults = defaults;
        if (connectionPool != null) {
            connectionPool.setDefaults(defaults.getConnectionPool());
        }
    }

    public String getName() {
        return (name != null) ? name : ((defaults != null) ? defaults.getName() : null);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return (url != null) ? url : ((defaults != null) ? defaults.getUrl() : null);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return (username != null) ? username : ((defaults != null) ? defaults.getUsername() : null);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return (password != null) ? password : ((defaults != null) ? defaults.getPassword() : null);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDriverClassName() {
        String driver = (driverClassName != null) ? driverClassName : ((defaults != null) ? defaults.getDriverClassName() : null);
        // When neither this entry nor the defaults chain names a driver, the class is picked by an
        // exact, case-sensitive match on the configured database type. For example, "mssql" yields
        // the SQL Server driver, while an unrecognised type leaves null.
        if(driver == null){
            String databaseType = Configuration.getInstance().getDatabaseType();
            if("postgres".equals(databaseType)){
                driver = "org.postgresql.Driver";
            }            
            if("mssql".equals(databaseType)){
                driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            }            
            if("oracle".equals(databaseType)){
                driver = "oracle.jdbc.driver.OracleDriver";
            }            
            if("db2".equals(databaseType)){
                driver = "com.ibm.db2.jcc.DB2Driver";
            }            
        }
        
        return driver;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    /**
     * May still return null if no entry in the defaults chain binds a pool.
     */
    public ConnectionPool getConnectionPool() {
        return (connectionPool != null) ? connectionPool
            : ((defaults != null) ? defaults.getConnectionPool() : null);
    }

    public void setConnectionPool(ConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
    }

}
