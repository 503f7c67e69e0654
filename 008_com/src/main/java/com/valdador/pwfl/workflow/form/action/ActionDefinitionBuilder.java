/*
 * Fluent builder that collects destinations and DT button definitions alongside the shared
 * component fields of its parent builder, and turns them all into an ActionDefinition in create.
 * Without a translator it uses EmptyTranslator.INSTANCE.
 */
package com.valdador.pwfl.workflow.form.action;

import com.google.common.collect.Lists;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.component.DtButtonDefinition;
import com.valdador.pwfl.component.DtButtonDefinitionBuilder;
import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.Translator;

import java.util.List;

public class ActionDefinitionBuilder extends ComponentDefinitionBuilder<ActionDefinitionBuilder> {

    private final List<ActionDestination> destinations;
    private final List<DtButtonDefinition> dtButtons;

    public ActionDefinitionBuilder() {
        this(EmptyTranslator.INSTANCE);
    }

    public ActionDefinitionBuilder(Translator translator) {
        super(translator);
        destinations = Lists.newArrayList();
        dtButtons = Lists.newArrayList();
    }

    /**
     * Null entries are skipped; if no destination is added at all, the built action falls back to
     * a form destination.
     */
    public ActionDefinitionBuilder destination(ActionDestination... destinations) {
        for (final ActionDestination destination : destinations) {
            if (destination != null) {
                this.destinations.add(destination);
            }
        }
        return this;
    }

    /**
     * Starts a nested DT button builder that is given this builder.
     */
    public DtButtonDefinitionBuilder dtButton() {
        return new DtButtonDefinitionBuilder(this);
    }

    /**
     * Adds the button as given; unlike destination, no null check is made here.
     */
    public ActionDefinitionBuilder dtButton(DtButtonDefinition dtButton) {
        this.dtButtons.add(dtButton);
        return this.getThis();
    }

    @Override
    public ActionDefinition create() {
        // The builder's own lists are passed in, and ActionDefinition copies non-empty ones, so
        // later builder calls do not change an action already created.
        return new ActionDefinition(
                id,
                documentationLink,
                name,
                description,
                icon,
                categories,
                destinations,
                parameters,
                contextVariables,
                dtButtons,
                deprecationDescription
        );
    }

    @Override
    protected ActionDefinitionBuilder getThis() {
        return this;
    }
}
