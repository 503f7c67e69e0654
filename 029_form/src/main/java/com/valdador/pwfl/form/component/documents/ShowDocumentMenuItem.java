/*
 * Declares a menu item whose type name is "showdocumentmenuitem", with no additional properties.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.menu.MenuItem;

public class ShowDocumentMenuItem extends MenuItem {
    public ShowDocumentMenuItem() {
        super("showdocumentmenuitem");
    }
}
