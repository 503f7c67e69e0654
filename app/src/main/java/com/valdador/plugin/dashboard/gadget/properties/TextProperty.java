package com.valdador.plugin.dashboard.gadget.properties;

/**
 * A text property of a gadget.
 */
public class TextProperty extends GadgetProperty<String> {

    public TextProperty(String name, String text) {
        super(name, text);
    }

    @Override
    public String getValue() {
        return text;
    }
}
