/*
 * A component holding one text string; its parent constructor receives the fixed string "label".
 */
package com.valdador.pwfl.form.component.label;

import com.valdador.pwfl.form.component.Component;

public class Label extends Component {

    /**
     * Stays null until setText is called.
     */
    private String text;

    public Label() {
        super("label");
    }


    // Getters and setters

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
