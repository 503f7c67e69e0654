/*
 * Abstract ComponentDefinition subtype that workflow components extend; it adds no state and only
 * forwards its two constructors to ComponentDefinition, one taking an existing definition and one
 * taking every field directly.
 */
package com.valdador.pwfl.workflow.component;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.Icon;

import java.util.List;

/**
 * Base class for all pwfl components.
 * 
 */
public abstract class WorkflowComponent extends ComponentDefinition {

    /**
     * Lets subclasses such as InvocableComponent reuse a definition that was built elsewhere.
     */
    public WorkflowComponent(ComponentDefinition definition) {
        super(definition);
    }

    /**
     * Takes the same fields, in the same order, that ComponentDefinition takes.
     */
    public WorkflowComponent(String id, String documentationLink, LocalizedString name, LocalizedString description, Icon icon,
            List<Category> categories, List<ParameterDefinition<?>> parameters,
            List<ContextVariable<?>> contextVariables, LocalizedString deprecationDescription) {
        super(id, documentationLink, name, description, icon, categories, parameters, contextVariables, deprecationDescription);
    }

}
