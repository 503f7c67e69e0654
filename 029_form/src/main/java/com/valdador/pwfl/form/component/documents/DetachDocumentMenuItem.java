/*
 * Holds the settings of a menu item whose type name is "detachdocumentmenuitem". Its only extra
 * property is a wait message text, null until its setter is called.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.menu.MenuItem;

public class DetachDocumentMenuItem extends MenuItem {

    private String waitMessage;

    public DetachDocumentMenuItem() {
        super("detachdocumentmenuitem");
    }

    public String getWaitMessage() {
        return waitMessage;
    }

    public void setWaitMessage(String waitMessage) {
        this.waitMessage = waitMessage;
    }

}
