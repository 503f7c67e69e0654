/*
 * Builds component definitions for variable setters: fields are gathered through the inherited
 * fluent setters and turned into a ComponentDefinition by create.
 */
package com.valdador.pwfl.workflow.form.variablesetter;

import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.Translator;

public class VariableSetterDefinitionBuilder extends ComponentDefinitionBuilder<VariableSetterDefinitionBuilder> {

    public VariableSetterDefinitionBuilder() {
        // With no translator given, the shared EmptyTranslator is used.
        this(EmptyTranslator.INSTANCE);
    }

    public VariableSetterDefinitionBuilder(Translator translator) {
        super(translator);
    }

    public ComponentDefinition create() {
        // Passes the inherited builder fields straight into the constructor; no checks happen
        // here, so unset fields go through as they stand.
        return new ComponentDefinition(id, documentationLink, name, description, icon, categories, parameters, contextVariables, deprecationDescription);
    }

    @Override
    protected VariableSetterDefinitionBuilder getThis() {
        // Returns the concrete type so inherited fluent methods chain without casts.
        return this;
    }
}
