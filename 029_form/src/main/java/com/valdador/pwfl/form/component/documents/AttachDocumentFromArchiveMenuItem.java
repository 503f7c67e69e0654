/*
 * Holds the settings of a menu item whose type name is "attachdocumentfromarchivemenuitem", with
 * an error message text, a wait message text and a reload flag. None has a default or any
 * validation, so each stays null until its setter is called.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.menu.MenuItem;

public class AttachDocumentFromArchiveMenuItem extends MenuItem {

    private String errorMessage;
    private String waitMessage;
    /**
     * Boxed Boolean, so besides true and false it can be null when never set.
     */
    private Boolean withoutReload;

    public AttachDocumentFromArchiveMenuItem() {
        super("attachdocumentfromarchivemenuitem");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getWaitMessage() {
        return waitMessage;
    }

    public void setWaitMessage(String waitMessage) {
        this.waitMessage = waitMessage;
    }

    public Boolean getWithoutReload() {
        return withoutReload;
    }

    public void setWithoutReload(Boolean withoutReload) {
        this.withoutReload = withoutReload;
    }

}
