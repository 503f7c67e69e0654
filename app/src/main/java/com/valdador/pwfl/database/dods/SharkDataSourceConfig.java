/*
 * Holds, in a static field, the database settings handed over at startup, for code that reads them
 * later.
 */
package com.valdador.pwfl.database.dods;

import com.google.common.base.Preconditions;
import com.valdador.pwfl.config.database.DatabaseConfig;

/**
 * Holds the database settings the engine's persistence layer connects with.
 */
public class SharkDataSourceConfig {

    private static volatile DatabaseConfig databaseConfig;

    /**
     * Null is rejected; a second bind replaces the first settings.
     */
    public static void bindDatabaseConfig(DatabaseConfig config) {
        Preconditions.checkNotNull(config);
        databaseConfig = config;
    }

    public static DatabaseConfig getDatabaseConfig() {
        // Reading before any bind throws IllegalStateException.
        Preconditions.checkState(databaseConfig != null, "No binded database config found");
        return databaseConfig;
    }
}
