/*
 * Built only through read, which checks that the database file exists, loads it as UTF-8
 * properties and parses it into DatabaseProperties at once, so a bad setting fails here at
 * startup; the home directory is kept alongside for later steps such as
 * Environment.setupEnvironment.
 */
package com.valdador.pwfl.config;

import com.valdador.pwfl.config.database.DatabaseProperties;
import com.valdador.pwfl.config.home.HomeDirectory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The settings read from the home directory at startup.
 */
public class Config {

    /**
     * Relative to the home directory, resolved through HomeDirectory.path.
     */
    public static final String DATABASE_PROPERTIES = "config/database.properties";

    private final HomeDirectory homeDirectory;
    private final DatabaseProperties databaseProperties;

    /**
     * Private, so read is the only way to get an instance.
     */
    private Config(HomeDirectory homeDirectory, DatabaseProperties databaseProperties) {
        this.homeDirectory = homeDirectory;
        this.databaseProperties = databaseProperties;
    }

    /**
     * Reads {@code config/database.properties} of the home directory; the file must exist.
     */
    public static Config read(HomeDirectory homeDirectory) throws IOException {
        Path databaseFile = homeDirectory.path(DATABASE_PROPERTIES);
        // Checking first gives an error that names the expected path, instead of the reader's own
        // failure.
        if (!Files.exists(databaseFile)) {
            throw new FileNotFoundException("Missing database settings [" + databaseFile + "] in home directory");
        }
        Properties properties = new Properties();
        // A UTF-8 reader rather than Properties.load on a stream, which would read ISO-8859-1;
        // bytes that are not valid UTF-8 make the read throw.
        try (Reader reader = Files.newBufferedReader(databaseFile, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        // Parsing happens here, so an unknown connection type or a non-numeric delay surfaces as
        // an unchecked exception from read.
        return new Config(homeDirectory, new DatabaseProperties(properties));
    }

    public HomeDirectory getHomeDirectory() {
        return homeDirectory;
    }

    public DatabaseProperties getDatabaseProperties() {
        return databaseProperties;
    }
}
