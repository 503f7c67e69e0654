/*
 * Enumerates the rights that can be granted on a document class, and each one carries its sub
 * path. Lombok's getter and the public final field give two ways to read the same value.
 */
package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.archive.DocumentDetachProtectionTypes;

import lombok.Getter;

@Getter
public enum DocumentClassRightType {

    READ("read"),
    MODIFY("modify"),
    DELETE("delete"),
    RELEASE_ARCHIVE("release.archive"),
    RELEASE_PROCESS("release.process"),
    PRINTING("printing"),
    TASKS("tasks"),
    SHOW_BY_LINK("showbylink"),
    /**
     * The two detach rights take their sub paths from DocumentDetachProtectionTypes, so each value
     * is defined in only one place.
     */
    DETACH_ADDED_HERE(DocumentDetachProtectionTypes.ONLY_ADDED_HERE.getRightSubPath()),
    DETACH_ALWAYS(DocumentDetachProtectionTypes.ALWAYS.getRightSubPath()),
    ;

    public final String subPath;

    DocumentClassRightType(String subPath) {
        this.subPath = subPath;
    }

}
