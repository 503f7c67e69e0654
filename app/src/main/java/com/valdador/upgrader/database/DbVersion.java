package com.valdador.upgrader.database;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * The version a project's database was last upgraded to ({@code null} before its first change).
 */
@Getter
@ToString
@AllArgsConstructor
public class DbVersion {

    private final String project;

    private final String version;
}
