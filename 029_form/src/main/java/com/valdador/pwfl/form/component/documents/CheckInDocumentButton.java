/*
 * Holds the settings of a button whose type name is "checkindocumentbutton". Its only extra
 * property is an uploading message text that stays null until set.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.button.Button;

public class CheckInDocumentButton extends Button{

    private String uploadingMessage;

    public CheckInDocumentButton() {
        super("checkindocumentbutton");
    }

    public String getUploadingMessage() {
        return uploadingMessage;
    }

    public void setUploadingMessage(String uploadingMessage) {
        this.uploadingMessage = uploadingMessage;
    }

}
