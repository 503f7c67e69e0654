/*
 * Describes an event with a name, a localized description and typed properties. EventBuilder
 * collects plain message strings and types, then build turns each message into a LocalizedString
 * with the given translator, turning blank ones into null, and pairs each property's texts with
 * its type by position.
 */
package com.valdador.pwfl.workflow.form.eventaction;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.util.StringUtils;

/**
 * An event raised by an event action, with the properties it carries.
 */
@Getter
@AllArgsConstructor
public class Event {

    private final String name;
    private final LocalizedString description;
    private final List<EventProperty> properties;

    @Getter
    @AllArgsConstructor
    public static class EventProperty {
        private final String id;
        private final LocalizedString name;
        private final LocalizedString description;
        private final Type<?> type;
    }

    public static class EventBuilder {

        private String name;
        private String description;
        /**
         * Parallel to types: index i of each list belongs to the same property, and property()
         * adds to both together so they stay aligned.
         */
        private final List<String[]> properties = new ArrayList<>();
        private final List<Type<?>> types = new ArrayList<>();

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        public EventBuilder description(String description) {
            this.description = description;
            return this;
        }

        public EventBuilder property(String id, String name, String description, Type<?> type) {
            properties.add(new String[] { id, name, description });
            types.add(type);
            return this;
        }

        public Event build(Translator translator) {
            List<EventProperty> built = new ArrayList<>();
            for (int i = 0; i < properties.size(); i++) {
                String[] p = properties.get(i);
                // Blank names or descriptions become null rather than a LocalizedString; for
                // example property("amount", "Amount", "", t) builds a property whose description
                // is null.
                built.add(new EventProperty(p[0], translated(p[1], translator), translated(p[2], translator), types.get(i)));
            }
            return new Event(name, translated(description, translator), built);
        }

        private static LocalizedString translated(String message, Translator translator) {
            return StringUtils.hasText(message) ? new LocalizedString(message, translator) : null;
        }
    }
}
