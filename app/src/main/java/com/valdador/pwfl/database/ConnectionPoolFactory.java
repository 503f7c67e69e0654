/*
 * Builds a Hikari connection pool for each purpose: system, plugin, XPDL and lock master. Every
 * pool uses the same connection settings from the given DatabaseConfig and differs only in its
 * pool name and maximum size. Each call creates a new pool, so callers should create each pool
 * once and close it themselves.
 */
package com.valdador.pwfl.database;

import com.valdador.pwfl.config.database.DatabaseConfig;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

/**
 * Creates the connection pools of the system, one per use, all on the connection of the home
 * directory's database settings.
 */
public class ConnectionPoolFactory {

    public static DataSource createSystemDataSource(DatabaseConfig config) {
        // The system pool is the largest, with up to 50 connections.
        return create(config, "PlusWorkflowPool", 50);
    }

    public static DataSource createPluginDataSource(DatabaseConfig config) {
        return create(config, "PlusWorkflowPluginPool", 10);
    }

    public static DataSource createXpdlDataSource(DatabaseConfig config) {
        return create(config, "PlusWorkflowXpdlPool", 5);
    }

    public static DataSource createLockMasterDataSource(DatabaseConfig config) {
        return create(config, "PlusWorkflowLockMasterPool", 2);
    }

    /**
     * Reads the connection settings on each call and sets the driver class from the database type.
     */
    private static DataSource create(DatabaseConfig config, String poolName, int maximumPoolSize) {
        DatabaseConfig.Connection connection = config.connection();
        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName(poolName);
        hikari.setDriverClassName(connection.getType().driverClassName());
        hikari.setJdbcUrl(connection.getConnectionUrl());
        hikari.setUsername(connection.getUsername());
        hikari.setPassword(connection.getPassword());
        hikari.setMaximumPoolSize(maximumPoolSize);
        // At least one idle connection is kept open, whatever the maximum is.
        hikari.setMinimumIdle(1);
        return new HikariDataSource(hikari);
    }
}
