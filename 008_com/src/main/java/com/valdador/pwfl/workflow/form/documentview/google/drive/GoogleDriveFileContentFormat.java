/*
 * Maps each Google Drive export format to the MIME type sent for it; PDF is the only format.
 */
package com.valdador.pwfl.workflow.form.documentview.google.drive;

import lombok.Getter;

public enum GoogleDriveFileContentFormat {
    PDF("application/pdf");

    @Getter private String mimetype;

    GoogleDriveFileContentFormat (String mimetype){
        this.mimetype = mimetype;
    }
}
