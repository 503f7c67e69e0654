package com.valdador.plugin.dashboard.gadget.properties;

/**
 * A property of a gadget: its name and value, kept as text and read in the property's type.
 */
public abstract class GadgetProperty<T> {

    private final String name;

    protected final String text;

    protected GadgetProperty(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    /** The value as text, as it is stored. */
    public String getText() {
        return text;
    }

    public abstract T getValue();

    /** The property's kind, as stored with its value. */
    public String getType() {
        return getClass().getSimpleName();
    }

    /** A property of the type from its stored text. */
    public static <P extends GadgetProperty<?>> P of(Class<P> type, String name, String text) {
        try {
            return type.getConstructor(String.class, String.class).newInstance(name, text);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown gadget property type " + type, e);
        }
    }

    /** A property of the stored kind ({@link #getType()}), text when the kind is unknown. */
    public static GadgetProperty<?> of(String type, String name, String text) {
        return BooleanProperty.class.getSimpleName().equals(type) ? new BooleanProperty(name, text) : new TextProperty(name, text);
    }
}
