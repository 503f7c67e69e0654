/*
 * Routes each JDBC call to a per-client data source chosen by the tenant bound to the current
 * thread. At startup one data source is built for each configured client and stored under the
 * client's id. The routing base class then converts those id keys into Tenant objects, so they
 * have the same type as the Tenant it looks up on every call.
 */
package com.valdador.pwfl.tenancy.datasource;

import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class TenantRoutingDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        // No default target data source is set here, so a call whose tenant matches no client
        // finds no data source and fails.
        return TenancyContext.getTenant();
    }
    
    @Override
    protected Object resolveSpecifiedLookupKey(Object lookupKey) {
    	// Called by the base class for each key of the target map during startup; the cast holds
    	// because the map below is keyed by client id strings.
    	return new Tenant((String) lookupKey);
    }

    @Override
    public void afterPropertiesSet() {
        Map<Object, Object> targetDataSources = new HashMap<Object, Object>();
        Configuration config = Configuration.getInstance();
        for (Client client : config.getClients()) {
            DataSource datasource = DataSourceFactory.generateDataSourceForClientConfiguration(client);
            targetDataSources.put(client.getId(), datasource);
        }
        
        // Must come before the superclass call, which resolves these keys. A client added to the
        // configuration later gets no data source until the bean is initialised again.
        setTargetDataSources(targetDataSources);
        
        super.afterPropertiesSet();
    }

}
