package com.valdador.upgrader.change;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One entry of a change file: a Liquibase change log ({@code file}, relative to the change file)
 * that brings the project's database to {@code version}.
 */
@Getter
@ToString
@AllArgsConstructor
public class Change {

    private final String project;

    private final String version;

    private final String file;

    private final boolean mandatory;

    private final boolean failOnError;
}
