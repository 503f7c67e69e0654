/*
 * Builds a DataSourceDefinition in fluent style: the shared fields come from the parent builder,
 * and this builder adds the operations.
 */
package com.valdador.pwfl.datasource;

import com.google.common.collect.Sets;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.translation.Translator;

import java.util.Set;

public class DataSourceDefinitionBuilder extends ComponentDefinitionBuilder<DataSourceDefinitionBuilder> {
	
    /**
     * Starts empty, so calling `create` without `operations(...)` fails the definition's non-empty
     * check.
     */
    private Set<DataSourceOperation> operations = Sets.newHashSet();

    public DataSourceDefinitionBuilder operations(DataSourceOperation... operations) {
        // Replaces any earlier set rather than adding to it, and duplicate arguments collapse to
        // one entry.
        this.operations = Sets.newHashSet(operations);
        return this;
    }

    public DataSourceDefinitionBuilder(Translator translator){
    	super(translator);
    }
    
    @Override
    public ComponentDefinition create() {
        return new DataSourceDefinition(id, documentationLink, name, description, icon, categories, parameters,
                operations, deprecationDescription);
    }

	@Override
	protected DataSourceDefinitionBuilder getThis() {
		return this;
	}
}
