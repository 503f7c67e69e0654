package com.valdador.plugin.dashboard;

import com.valdador.plugin.dashboard.gadget.Layout;
import com.valdador.plugin.dashboard.gadget.properties.GadgetProperty;

import java.util.Map;

/**
 * A gadget placed on a dashboard: of a kind (its key), with its place on the dashboard and the
 * values of its kind's properties.
 */
public interface Gadget {

    Long getId();

    /** The key of the gadget's kind, {@code plugin:gadget}. */
    String getKey();

    String getName();

    String getDescription();

    Layout getLayout();

    /** The gadget's properties by name. */
    Map<String, GadgetProperty<?>> getProperties();

    Dashboard getDashboard();

    /** The property of that name as the type asks, an empty one when the gadget has none. */
    default <P extends GadgetProperty<?>> P getProperty(String name, Class<P> type) {
        GadgetProperty<?> property = getProperties().get(name);
        String value = property == null || property.getValue() == null ? null : String.valueOf(property.getValue());
        return GadgetProperty.of(type, name, value);
    }
}
