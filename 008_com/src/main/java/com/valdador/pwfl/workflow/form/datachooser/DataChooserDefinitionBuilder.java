/*
 * Collects mappings and the custom-mapping flag for a data chooser, then creates a
 * DataChooserDefinition from them together with the inherited fields. Mappings arrive through
 * MappingDefinitionBuilder.create, which calls back into the protected mapping(Mapping). Before
 * building, create() adds a default self mapping with id "value" when custom mappings are off and
 * none was declared.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.google.common.collect.Lists;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.component.exception.InvalidComponentException;
import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.Translator;

import java.util.List;

public class DataChooserDefinitionBuilder extends ComponentDefinitionBuilder<DataChooserDefinitionBuilder> {

    private List<Mapping> mappings = Lists.newArrayList();
    private boolean customMappingsEnabled = false;
    private boolean hasSelfMapping = false;

    public DataChooserDefinitionBuilder() {
        this(EmptyTranslator.INSTANCE);
    }

    public DataChooserDefinitionBuilder(Translator translator) {
        super(translator);
    }

    public MappingDefinitionBuilder mapping() {
        return new MappingDefinitionBuilder(this);
    }

    /**
     * A self mapping goes to index 0, so it comes first in the definition's ordered map; e.g.
     * adding a, then self s, then b gives [s, a, b]. A second self mapping throws
     * InvalidComponentException.
     */
    protected DataChooserDefinitionBuilder mapping(Mapping mapping) {
        if (mapping.isSelf()) {
            if (hasSelfMapping) {
                throw new InvalidComponentException("Datachooser must have only one self mapping.");
            }
            hasSelfMapping = true;
            mappings.add(0, mapping);
        } else {
            mappings.add(mapping);
        }
        return this;
    }

    public DataChooserDefinitionBuilder enableCustomMappings() {
        this.customMappingsEnabled = true;
        return this;
    }

    @Override
    public ComponentDefinition create() {
        this.addSelfMappingIfNecessary();
        return new DataChooserDefinition(id, documentationLink, name, description, icon, categories, parameters, mappings, customMappingsEnabled, contextVariables, deprecationDescription);
    }

    private void addSelfMappingIfNecessary() {
        // With custom mappings enabled, no self mapping is forced. A second create() adds nothing
        // more, because the first one set hasSelfMapping.
        if (!this.customMappingsEnabled && !this.hasSelfMapping) {
            this.mapping().id("value").self().create();
        }
    }

    @Override
    protected DataChooserDefinitionBuilder getThis() {
        return this;
    }

}
