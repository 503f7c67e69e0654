/*
 * Holds the settings of a menu item whose type name is "checkindocumentmenuitem", linked to a
 * CheckInDocumentWindow. The setter keeps a reference to the window object itself, so later
 * changes to that window are seen through this item.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.component.window.CheckInDocumentWindow;

public class CheckInDocumentMenuItem extends MenuItem {

    private CheckInDocumentWindow checkInDocumentWindow;

    public CheckInDocumentMenuItem() {
        super("checkindocumentmenuitem");
    }

    public CheckInDocumentWindow getCheckInDocumentWindow() {
        return checkInDocumentWindow;
    }

    public void setCheckInDocumentWindow(CheckInDocumentWindow checkInDocumentWindow) {
        this.checkInDocumentWindow = checkInDocumentWindow;
    }

}
