/*
 * Declares a menu item whose type name is "undocheckoutdocumentmenuitem", with no properties
 * beyond those of MenuItem.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.menu.MenuItem;

public class UndoCheckOutDocumentMenuItem extends MenuItem {
    public UndoCheckOutDocumentMenuItem() {
        super("undocheckoutdocumentmenuitem");
    }
}
