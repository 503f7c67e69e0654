/*
 * Fluent builder for one data chooser mapping: id, translated name and description, and hidden and
 * self flags, both false unless set. create() builds the Mapping and hands it to the owning
 * DataChooserDefinitionBuilder, then returns that builder so the chain can go on with the data
 * chooser.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.translation.LocalizedString;

import org.springframework.util.Assert;

public class MappingDefinitionBuilder {

    private final DataChooserDefinitionBuilder datachooserBuilder;
    private String id;
    private LocalizedString name;
    private LocalizedString description;
    private boolean hidden = false;
    private boolean self = false;

    public MappingDefinitionBuilder(DataChooserDefinitionBuilder datachooserBuilder) {
        Assert.notNull(datachooserBuilder, "[Assertion failed] - this argument is required; it must not be null");
        this.datachooserBuilder = datachooserBuilder;
    }

    public MappingDefinitionBuilder id(String id) {
        this.id = id;
        return this;
    }

    public MappingDefinitionBuilder name(String name) {
        // The name is translated through the owning builder's translator when this setter is
        // called; description works the same way.
        this.name = datachooserBuilder.translated(name);
        return this;
    }

    public MappingDefinitionBuilder description(String description) {
        this.description = datachooserBuilder.translated(description);
        return this;
    }

    public MappingDefinitionBuilder hidden() {
        this.hidden = true;
        return this;
    }

    public MappingDefinitionBuilder self() {
        this.self = true;
        return this;
    }

    public DataChooserDefinitionBuilder create() {
        // The id is not checked here; a null id fails later, when the definition copies its
        // mappings into an immutable map.
        Mapping mapping = new Mapping(id, name, description, hidden, self);
        return datachooserBuilder.mapping(mapping);
    }

}
