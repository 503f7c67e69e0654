package com.valdador.pwfl.config.logging;

import com.valdador.pwfl.config.home.HomeDirectory;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Configures Log4j from the home directory: {@code config/log4j2.xml} when it exists, otherwise the
 * default {@code log4j2.xml} of the class path stays. Logger levels saved in
 * {@code config/loggers.properties} (logger name = level) are applied once the system is up.
 */
public class Log4jConfigurer {

    public static final String LOG4J_CONFIG = "config/log4j2.xml";
    public static final String SAVED_LOGGERS = "config/loggers.properties";

    private static volatile HomeDirectory homeDirectory;

    public static Log4jConfigurationSource configure(HomeDirectory home) {
        homeDirectory = home;
        Path file = home.path(LOG4J_CONFIG);
        if (Files.isRegularFile(file)) {
            Configurator.reconfigure(file.toUri());
            return Log4jConfigurationSource.HOME_DIRECTORY;
        }
        return Log4jConfigurationSource.DEFAULT_XML;
    }

    public static void loadSavedLoggersConfiguration() throws IOException {
        if (homeDirectory == null) {
            return;
        }
        Path file = homeDirectory.path(SAVED_LOGGERS);
        if (!Files.isRegularFile(file)) {
            return;
        }
        Properties levels = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            levels.load(reader);
        }
        levels.forEach((name, level) -> Configurator.setLevel((String) name, Level.toLevel(((String) level).trim())));
    }
}
