package com.valdador.pwfl.workflow.form.datachooser.declaration;

import com.google.common.collect.Maps;
import com.valdador.pwfl.workflow.component.declaration.ComponentDeclaration;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A data chooser as declared on a form variable: the component, its parameters and its mappings
 * by id.
 */
@Getter
@Setter
@NoArgsConstructor
public class DataChooserDeclaration extends ComponentDeclaration {

    private Map<String, MappingDeclaration> mappings = Maps.newLinkedHashMap();
    private AutoMappingConfig autoMapping = new AutoMappingConfig();
    /**
     * Row of the variable set the chooser stands in; null outside a variable set.
     */
    private Integer variableSetRow;

    public DataChooserDeclaration(String id) {
        super(id);
    }

    public MappingDeclaration getMapping(String id) {
        return mappings.get(id);
    }

    /**
     * Switches the declaration to one row of its variable set.
     */
    public void fromVariableSet(Integer row) {
        this.variableSetRow = row;
    }
}
