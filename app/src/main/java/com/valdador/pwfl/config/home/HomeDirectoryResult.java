/*
 * Value pair returned by HomeDirectory.resolve: the directory found, and which source supplied it,
 * with LEGACY when none of the settings was present.
 */
package com.valdador.pwfl.config.home;

import java.nio.file.Path;

/**
 * A resolved {@link HomeDirectory} and the way it was found.
 */
public class HomeDirectoryResult {

    /**
     * Listed in the order resolve tries the sources.
     */
    public enum Strategy {
        SYSTEM_PROPERTY, ENVIRONMENT_VARIABLE, CONTEXT_PARAMETER, LEGACY
    }

    private final HomeDirectory homeDirectory;
    private final Strategy strategy;

    public HomeDirectoryResult(HomeDirectory homeDirectory, Strategy strategy) {
        this.homeDirectory = homeDirectory;
        this.strategy = strategy;
    }

    public HomeDirectory homeDirectory() {
        return homeDirectory;
    }

    /**
     * Shortcut to the directory's location, already absolute and normalized.
     */
    public Path getPath() {
        return homeDirectory.getLocation();
    }

    public Strategy getStrategy() {
        return strategy;
    }
}
