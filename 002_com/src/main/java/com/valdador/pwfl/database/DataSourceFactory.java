/*
 * Supplies JDBC DataSources for tenants. Lookups fetch the Spring bean routingDataSource, and
 * getDataSourceForTenant sets the tenant in TenancyContext only for the duration of that lookup
 * before restoring the previous state. generateDataSourceForClientConfiguration builds a Tomcat
 * JDBC pool from a client's database and pool settings. It then registers that pool with the
 * platform MBean server under the client's id.
 */
package com.valdador.pwfl.database;

import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.Database;
import com.valdador.pwfl.util.SpringContext;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;
import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.PoolProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceFactory {
    
    private static final Logger logger = LoggerFactory.getLogger(DataSourceFactory.class);
    


    public static DataSource getDataSourceForDefaultTenant() {
        // The default tenant is the default database name from Configuration.
        String defaultTenant = Configuration.getInstance().getDefaultDatabase();
        return getDataSourceForTenant(defaultTenant);
    }

    /**
     * Fetches the DataSource for the given tenant identification
     * @param tenant tenant unique String identification
     * @return DataSource
     */
    public static DataSource getDataSourceForTenant(String tenant) {
        // The real tenant is saved first so that finally can restore it, or clear the context when
        // none was set, even if the bean lookup throws.
        Tenant initial = TenancyContext.getRealTenant();
        try {
            TenancyContext.setTenant(tenant);
            return getDataSource();
        } finally {
            if (initial == null) {
                TenancyContext.clear();
            } else {
                TenancyContext.setTenant(initial);
            }
        }
    }
    
    /**
     * Fetches DataSource for current tenant from the "routingDataSource" bean.
     * @return DataSource for currently selected tenant.
     */
    public static DataSource getDataSource() {
        return (DataSource) SpringContext.getBean("routingDataSource", DataSource.class);
    }
    
    /**
     * Generates DataSource for provided {@link Client} configured {@link Database}
     * @param client client whose database configuration is used
     * @return pooled DataSource for the client
     */
    public static DataSource generateDataSourceForClientConfiguration( Client client ) {
        Database database = client.getDatabase();
        // The URL, driver, credentials and pool limits all come from the client's configuration;
        // JMX is switched on so that the pool can be registered below.
        PoolProperties p = new PoolProperties();
        p.setUrl(database.getUrl());
        p.setDriverClassName(database.getDriverClassName());
        p.setUsername(database.getUsername());
        p.setPassword(database.getPassword());
        p.setMaxActive(database.getConnectionPool().getMaxActive());
        p.setMaxIdle(database.getConnectionPool().getMaxIdle());
        p.setMaxWait(database.getConnectionPool().getMaxWait());
        p.setRemoveAbandoned(database.getConnectionPool().isRemoveAbandoned());
        p.setRemoveAbandonedTimeout(database.getConnectionPool().getRemoveAbandonedTimeout());
        p.setLogAbandoned(database.getConnectionPool().isLogAbandoned());  
        p.setJmxEnabled(true);
        org.apache.tomcat.jdbc.pool.DataSource dataSource = new org.apache.tomcat.jdbc.pool.DataSource();
        dataSource.setPoolProperties(p);
        registerMBean( client, dataSource );
        return dataSource;
    }
    
    private static void registerMBean( Client client, org.apache.tomcat.jdbc.pool.DataSource dataSource ) {
        try {
            // createPool builds the pool right away instead of on the first getConnection, so that
            // getPool has a JMX pool to register.
            dataSource.createPool();
            // The name is built from the client id. Registering the same id again fails and is
            // only logged, as is any failure in createPool, and the DataSource is returned in
            // every case.
            ObjectName objectName = new ObjectName("PlusWorkflow:00=DataSource,01="+ client.getId());
            ManagementFactory.getPlatformMBeanServer().registerMBean( dataSource.getPool().getJmxPool(), objectName );
        } catch (Exception e) {
            logger.warn("Could not register DataSource for client '{}' as JMX mbean", client.getId(), e);
        }
    }


    
}
