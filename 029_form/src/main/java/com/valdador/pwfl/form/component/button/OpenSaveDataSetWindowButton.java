/*
 * Button component that holds one Window reference, stored and returned through its getter and
 * setter, and gives Button the type string "opensavedatasetwindowbutton".
 */
package com.valdador.pwfl.form.component.button;

import com.valdador.pwfl.form.component.window.Window;

/**
 * Component button that opens the save data set window.<br>
 *
 */
public class OpenSaveDataSetWindowButton extends Button {

    /**
     * Stays null until setSaveDataSetWindow is called, and the setter keeps whatever reference it
     * is given.
     */
    private Window saveDataSetWindow;

    public OpenSaveDataSetWindowButton() {
        super("opensavedatasetwindowbutton");
    }

    public Window getSaveDataSetWindow() {
        return saveDataSetWindow;
    }

    public void setSaveDataSetWindow(Window saveDataSetWindow) {
        this.saveDataSetWindow = saveDataSetWindow;
    }

}
