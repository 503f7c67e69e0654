/*
 * Three detach protection modes, each pairing a type code with a right sub path. DEFAULT carries
 * an empty sub path, and @ConstructorProperties lets bean tooling build constants from the named
 * properties.
 */
package com.valdador.pwfl.archive;

import java.beans.ConstructorProperties;

import lombok.Getter;

public enum DocumentDetachProtectionTypes {
    DEFAULT("default", ""),

    ALWAYS("always", "detachdoc.always"),

    ONLY_ADDED_HERE("added_here", "detachdoc.addedhere");

    @Getter
    String type;

    @Getter
    String rightSubPath;

    @ConstructorProperties({"type", "rightSubPath"})
    DocumentDetachProtectionTypes(final String type, final String rightSubPath) {
        this.type = type;
        this.rightSubPath = rightSubPath;
    }
}
