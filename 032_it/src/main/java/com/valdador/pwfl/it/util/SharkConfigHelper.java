package com.valdador.pwfl.it.util;

import com.valdador.pwfl.it.config.DatabaseConfig;

import java.util.Properties;

import org.springframework.util.Assert;

/**
 * Utility class for shark configuration helpers.
 */
public abstract class SharkConfigHelper {

    /**
     * Apply database configuration to shark properties.
     *
     * @param sharkProperties
     *            shark properties to override with database configuration
     * @param databaseConfig
     *            database to apply
     */
    public static void applyDatabaseConfig(Properties sharkProperties, DatabaseConfig databaseConfig) {
        Assert.notNull(sharkProperties);
        Assert.notNull(databaseConfig);
        // Always set, overwriting any value already in sharkProperties.
        sharkProperties.setProperty("EXTERNAL_PACKAGES_REPOSITORY", "XPDL");
        sharkProperties.setProperty("DatabaseManager.DB.DatabaseName", databaseConfig.getName());
        sharkProperties.setProperty("DatabaseManager.DB.sharkdb.Connection.Url", databaseConfig.getUrl());
        sharkProperties.setProperty("DatabaseManager.DB.sharkdb.Connection.User", databaseConfig.getUser());
        // Properties.setProperty throws NullPointerException when a value is null, so every
        // DatabaseConfig field must be set.
        sharkProperties.setProperty("DatabaseManager.DB.sharkdb.Connection.Password", databaseConfig.getPassword());
        // Database specific config
        applyDatabaseSpecificConfig(sharkProperties, databaseConfig);
    }

    /**
     * Override given sharkProperties with database specific configuration.
     *
     * @param sharkProperties
     *            shark properties to override with database specific configuration
     * @param databaseConfig
     *            current database configuration
     */
    private static void applyDatabaseSpecificConfig(Properties sharkProperties, DatabaseConfig databaseConfig) {
        // ORACLE and SQLSERVER drop both column-name keys so no explicit names are passed; only
        // POSTGRES sets them.
        switch (databaseConfig.getType()) {
        case ORACLE:
            sharkProperties.remove("DatabaseManager.ObjectIdColumnName");
            sharkProperties.remove("DatabaseManager.VersionColumnName");
            break;
        case POSTGRES:
            sharkProperties.setProperty("DatabaseManager.ObjectIdColumnName", "ObjectId");
            sharkProperties.setProperty("DatabaseManager.VersionColumnName", "ObjectVersion");
            break;
        case SQLSERVER:
        	sharkProperties.remove("DatabaseManager.ObjectIdColumnName");
            sharkProperties.remove("DatabaseManager.VersionColumnName");
            break;
        // Any other type fails here after the connection keys are already written, leaving
        // sharkProperties partly updated.
        default:
            throw new IllegalStateException("Unknow database: " + databaseConfig.getType());
        }
        // The driver is set last, for every supported type.
        sharkProperties.setProperty("DatabaseManager.DB.sharkdb.JdbcDriver", databaseConfig.getType().getDriver());
    }

}
