/*
 * Builds an application ComponentDefinition from the fields gathered by the inherited
 * ComponentDefinitionBuilder. It uses the empty translator unless another translator is supplied.
 */
package com.valdador.pwfl.workflow.application;

import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.Translator;

public class ApplicationDefinitionBuilder extends ComponentDefinitionBuilder<ApplicationDefinitionBuilder>{
    
    public ApplicationDefinitionBuilder() {
        this(EmptyTranslator.INSTANCE);
    }
    
    public ApplicationDefinitionBuilder(Translator translator) {
        super(translator);
    }

    @Override
    public ComponentDefinition create() {
        return new ComponentDefinition(id, documentationLink, name, description, icon, categories, parameters, 
                                       contextVariables, deprecationDescription);
    }

    /**
     * Returning this lets the inherited fluent setters keep the ApplicationDefinitionBuilder type
     * through chained calls.
     */
    @Override
    protected ApplicationDefinitionBuilder getThis() {
        return this;
    }
}
