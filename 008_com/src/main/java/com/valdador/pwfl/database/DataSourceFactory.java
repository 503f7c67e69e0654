package com.valdador.pwfl.database;

import com.google.common.base.Preconditions;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.ConnectionPool;
import com.valdador.pwfl.tenancy.config.Database;
import com.valdador.pwfl.tenancy.datasource.TenantRoutingDataSource;
import com.valdador.pwfl.util.SpringContext;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Optional;

import javax.sql.DataSource;

public class DataSourceFactory {

    private static volatile DataSource ds;

    public static void bindDataSource(DataSource dataSource) {
        Preconditions.checkNotNull(dataSource);
        // Binding is allowed once; a second call throws IllegalStateException.
        Preconditions.checkState(ds == null);
        ds = dataSource;
    }

    public static DataSource getDataSource() {
        // Throws IllegalStateException until bindDataSource has been called.
        Preconditions.checkState(ds != null, "No binded datasource found");
        return ds;
    }

    public static Optional<DataSource> findDataSource() {
        return Optional.ofNullable(ds);
    }

    /** The bound data source, unbound: the web application's stop closes it, and a restart binds its own. */
    public static Optional<DataSource> unbindDataSource() {
        Optional<DataSource> bound = Optional.ofNullable(ds);
        ds = null;
        return bound;
    }

    /** The data source of the tenancy configuration's default client, as the routing data source holds it. */
    public static DataSource getDataSourceForDefaultTenant() {
        TenantRoutingDataSource routing = SpringContext.getBean(TenantRoutingDataSource.class);
        return routing.getResolvedDataSources().get(new Tenant(Configuration.getInstance().getDefaultDatabase()));
    }

    /**
     * A pool over the client's configured database; the default client without a database of its own
     * in the configuration is the system database (config/database.properties).
     */
    public static DataSource generateDataSourceForClientConfiguration(Client client) {
        Database database = client.getDatabase();
        if (client.getRealDatabase() == null && client.getId().equals(Configuration.getInstance().getDefaultDatabase())) {
            return getDataSource();
        }
        ConnectionPool pool = database.getConnectionPool() != null ? database.getConnectionPool() : new ConnectionPool();
        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName(client.getId());
        hikari.setJdbcUrl(database.getUrl());
        hikari.setDriverClassName(database.getDriverClassName());
        hikari.setUsername(database.getUsername());
        hikari.setPassword(database.getPassword());
        hikari.setMaximumPoolSize(pool.getMaxPoolSize());
        hikari.setMinimumIdle(pool.getMinIdle());
        hikari.setConnectionTimeout(pool.getConnectionTimeout());
        return new HikariDataSource(hikari);
    }
}
