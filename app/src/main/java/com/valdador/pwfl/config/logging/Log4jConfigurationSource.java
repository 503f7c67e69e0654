package com.valdador.pwfl.config.logging;

/**
 * Where the Log4j configuration in force came from.
 */
public enum Log4jConfigurationSource {
    HOME_DIRECTORY, DEFAULT_XML
}
