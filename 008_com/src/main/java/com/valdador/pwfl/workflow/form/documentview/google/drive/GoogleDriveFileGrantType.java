/*
 * Maps each grant kind to the string the Drive permission API expects.
 */
package com.valdador.pwfl.workflow.form.documentview.google.drive;

import lombok.Getter;

public enum GoogleDriveFileGrantType {
    /**
     * ANYONE's value is Drive's permission type name, not a role name like the other three.
     */
    READ("reader"), WRITE("writer"), COMMENT("commenter"), ANYONE("anyone");

    @Getter private final String googleGrantValue;

    GoogleDriveFileGrantType(String googleGrantValue) {
        this.googleGrantValue = googleGrantValue;
    }
}
