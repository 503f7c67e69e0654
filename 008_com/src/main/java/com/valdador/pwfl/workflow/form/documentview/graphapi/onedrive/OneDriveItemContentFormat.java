/*
 * Formats a OneDrive item's content can be fetched in; unlike the Drive enum, no MIME type is
 * attached.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive;

public enum OneDriveItemContentFormat {
    PDF,
    XML;
}
