package com.valdador.upgrader.database;

/**
 * The change log holds no entry for the project.
 */
public class NoDbVersionException extends RuntimeException {

    public NoDbVersionException(String project) {
        super("No database version registered for project '" + project + "'");
    }
}
