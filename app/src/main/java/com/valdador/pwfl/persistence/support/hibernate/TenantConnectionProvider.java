package com.valdador.pwfl.persistence.support.hibernate;

import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.datasource.TenantRoutingDataSource;

import javax.sql.DataSource;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.hibernate.engine.jdbc.connections.spi.AbstractDataSourceBasedMultiTenantConnectionProviderImpl;

/**
 * Hibernate's connections for the current tenant (what MultiTenantSessionFactoryBean does with a session
 * factory per tenant): the pool of the tenant's client in the routing data source, each tenant with its
 * own identifier generators' state; the default client's pool for the schema update at startup.
 */
public class TenantConnectionProvider extends AbstractDataSourceBasedMultiTenantConnectionProviderImpl
        implements CurrentTenantIdentifierResolver {

    private final TenantRoutingDataSource routingDataSource;

    public TenantConnectionProvider(TenantRoutingDataSource routingDataSource) {
        this.routingDataSource = routingDataSource;
    }

    @Override
    protected DataSource selectAnyDataSource() {
        return selectDataSource(Configuration.getInstance().getDefaultDatabase());
    }

    @Override
    protected DataSource selectDataSource(String tenantIdentifier) {
        return routingDataSource.getResolvedDataSources().get(new Tenant(tenantIdentifier));
    }

    @Override
    public String resolveCurrentTenantIdentifier() {
        return TenancyContext.getTenant().getIdentifier();
    }

    @Override
    public boolean validateExistingCurrentSessions() {
        return false;
    }
}
