/*
 * Access levels for OneDrive grants: only read and write, with no comment level as on Drive.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive;

public enum OneDriveItemGrantType {
    READ, WRITE
}
