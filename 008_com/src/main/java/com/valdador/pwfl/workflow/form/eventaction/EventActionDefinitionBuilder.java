/*
 * Fluent builder that assembles an event action definition from the inherited component fields
 * plus a list of events, each carrying its own properties. Calling event(name) on the outer
 * builder, on an event builder or on a property builder always appends a new event to the single
 * outer list. Calling property(id) appends to the event whose builder is current. Chains can
 * therefore move between levels freely. Nothing is built until create(), which wraps the common
 * fields in a ComponentDefinition and converts each event builder in insertion order.
 */
package com.valdador.pwfl.workflow.form.eventaction;

import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.translation.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * An event action definition builder.
 */
public class EventActionDefinitionBuilder extends ComponentDefinitionBuilder<EventActionDefinitionBuilder> {

    /**
     * Holds every event builder in creation order; create() reads the list when called, so events
     * added afterwards are missing from that result.
     */
    private final List<EventBuilder> events = new ArrayList<>();

    public EventActionDefinitionBuilder(Translator translator) {
        super(translator);
    }

    @Override
    public ComponentDefinition create() {
        return new EventActionDefinition(
                new ComponentDefinition(id, documentationLink, name, description, icon, categories, parameters, contextVariables,
                        deprecationDescription), events.stream().map(EventBuilder::build).collect(Collectors.toList()));
    }

    @Override
    protected EventActionDefinitionBuilder getThis() {
        return this;
    }

    public EventBuilder event(@NonNull String name) {
        EventBuilder event = new EventBuilder(new Event.EventBuilder().name(name));
        events.add(event);
        return event;
    }

    @RequiredArgsConstructor
    public class EventBuilder {

        /**
         * Lombok's generated constructor takes only this wrapped builder, because properties is
         * initialized inline and is therefore excluded.
         */
        private final Event.EventBuilder builder;
        private final List<EventPropertyBuilder> properties = new ArrayList<>();


        public EventBuilder description(String description) {
            this.builder.description(description);
            return this;
        }

        public EventBuilder event(String name) {
            return EventActionDefinitionBuilder.this.event(name);
        }

        public EventPropertyBuilder property(String id) {
            EventPropertyBuilder builder = new EventPropertyBuilder(id);
            this.properties.add(builder);
            return builder;
        }

        /**
         * Properties are copied into the wrapped builder only at this point, so every change made
         * through a property builder before create() is seen. The outer builder's translator is
         * then passed on to build the event.
         */
        private Event build() {
            this.properties.forEach(property -> this.builder.property(property.id, property.name, property.description, property.type));
            return builder.build(translator);
        }

        @RequiredArgsConstructor
        public class EventPropertyBuilder {

            /**
             * Only id is final, so the generated constructor takes just the id; name, description
             * and type stay null unless their setters are called.
             */
            private final String id;
            private String name;
            private String description;
            private Type<?> type;

            public EventBuilder event(String name) {
                return EventBuilder.this.event(name);
            }

            public EventPropertyBuilder property(String id) {
                return EventBuilder.this.property(id);
            }

            public EventPropertyBuilder name(final String name) {
                this.name = name;
                return this;
            }

            public EventPropertyBuilder description(final String description) {
                this.description = description;
                return this;
            }

            public EventPropertyBuilder type(final Type<?> type) {
                this.type = type;
                return this;
            }
        }
    }
}
