/*
 * Copies the connection settings of the given database config into the engine's Properties under
 * one fixed prefix, so init has to run before the engine reads sharkConf.
 */
package com.valdador.pwfl.database.shark;

import com.valdador.pwfl.config.database.DatabaseConfig;

import java.util.Properties;

/**
 * Puts the home directory's database connection into the engine properties, under the
 * {@code DatabaseManager.DB.sharkdb.*} keys the engine reads.
 */
public class SharkDatabaseProperties {

    public static final String PREFIX = "DatabaseManager.DB.sharkdb.";

    public static void init(Properties sharkConf, DatabaseConfig databaseConfig) {
        DatabaseConfig.Connection connection = databaseConfig.connection();
        sharkConf.put(PREFIX + "ClassType", connection.getType().name());
        sharkConf.put(PREFIX + "JdbcDriver", connection.getType().driverClassName());
        sharkConf.put(PREFIX + "Connection.Url", connection.getConnectionUrl());
        // Properties is a Hashtable, which rejects a null value, so the user and the database name
        // are put only when set, and a missing password is put as an empty string.
        if (connection.getUsername() != null) {
            sharkConf.put(PREFIX + "Connection.User", connection.getUsername());
        }
        sharkConf.put(PREFIX + "Connection.Password", connection.getPassword() == null ? "" : connection.getPassword());
        if (connection.getName() != null) {
            sharkConf.put(PREFIX + "dbName", connection.getName());
        }
    }
}
