/*
 * Two choices for the form in which file content is requested: as stored, or as PDF.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint;

public enum SharePointFileType {
    ORIGINAL,
    PDF
}
