/*
 * Flattens a Gadget into the form the browser receives, with create copying its id, key, texts and
 * layout and turning its property objects into plain values.
 */
package com.valdador.plugin.dashboard.web.support.dto;

import com.valdador.plugin.dashboard.Gadget;
import com.valdador.plugin.dashboard.gadget.Layout;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A gadget of a dashboard: its kind, texts, place and property values.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GadgetDto {

    private Long id;
    private String key;
    private String name;
    private String description;
    private Layout layout;
    private Map<String, Object> properties;

    public static GadgetDto create(Gadget gadget) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // Each property contributes its typed value, so a BooleanProperty with text "yes" becomes
        // false, and the LinkedHashMap keeps the order in which the gadget's map yields them.
        gadget.getProperties().forEach((name, property) -> properties.put(name, property.getValue()));
        return new GadgetDto(gadget.getId(), gadget.getKey(), gadget.getName(), gadget.getDescription(), gadget.getLayout(),
                properties);
    }
}
