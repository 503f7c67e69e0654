package com.valdador.plugin.dashboard.gadget.properties;

/**
 * A yes/no property of a gadget; unset is no.
 */
public class BooleanProperty extends GadgetProperty<Boolean> {

    public BooleanProperty(String name, String text) {
        super(name, text);
    }

    @Override
    public Boolean getValue() {
        return Boolean.parseBoolean(text);
    }
}
