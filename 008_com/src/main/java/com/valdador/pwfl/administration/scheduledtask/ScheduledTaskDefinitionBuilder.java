/*
 * Fluent builder for scheduled task definitions that adds a cancel flag to the inherited component
 * settings and hands it, with the inherited fields, to ScheduledTaskDefinition in create().
 */
package com.valdador.pwfl.administration.scheduledtask;

import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.Translator;

public class ScheduledTaskDefinitionBuilder 
		extends ComponentDefinitionBuilder<ScheduledTaskDefinitionBuilder> {
    
    private boolean cancelable;

    public ScheduledTaskDefinitionBuilder() {
	// Without a translator, the shared EmptyTranslator instance is used.
	this(EmptyTranslator.INSTANCE);
    }
    
    public ScheduledTaskDefinitionBuilder(Translator translator) {
        super(translator);
    }

    public boolean isCancelable() {
	return this.cancelable;
    }

    /**
     * The flag starts false and can only be switched on; calling this again changes nothing.
     */
    public ScheduledTaskDefinitionBuilder cancelable() {
	this.cancelable = true;
	return getThis();
    }

    @Override
    public ComponentDefinition create() {
        return new ScheduledTaskDefinition(id, 
					   documentationLink, 
					   name,
					   description, 
					   icon, 
					   categories, 
					   parameters,
					   cancelable,
					   contextVariables,
					   deprecationDescription);
    }

    @Override
    protected ScheduledTaskDefinitionBuilder getThis() {
        return this;
    }
}
