/*
 * A panel subclass whose parent constructor receives the fixed string "menu"; it adds nothing
 * else.
 */
package com.valdador.pwfl.form.component.menu;

import com.valdador.pwfl.form.component.panel.Panel;

public class Menu extends Panel {

    public Menu() {
        super("menu");
    }

}
