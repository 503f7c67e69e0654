package com.valdador.pwfl.config.database;

import java.util.Properties;

/**
 * The content of {@code config/database.properties} in the home directory.
 */
public class DatabaseProperties {

    private final DatabaseConfig databaseConfig;

    public DatabaseProperties(Properties properties) {
        this.databaseConfig = DatabaseConfig.from(properties);
    }

    public DatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }
}
