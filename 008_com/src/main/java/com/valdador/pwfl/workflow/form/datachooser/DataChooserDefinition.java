/*
 * Extends a component definition with an immutable, id-keyed table of output mappings and a flag
 * that allows custom mappings. The constructor indexes the given list by mapping id and keeps the
 * order in which ids first appear. Equality and hash code add the mapping table to the inherited
 * comparison; the custom-mapping flag takes no part in either.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.component.exception.UnknownParameterException;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.Icon;
import com.valdador.pwfl.workflow.component.ContextVariable;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.util.CollectionUtils;

public class DataChooserDefinition extends ComponentDefinition {

    private final Map<String, Mapping> mappings;
    private boolean customMappingsEnabled;

    public DataChooserDefinition(String id,String documentationLink, LocalizedString name, LocalizedString description, Icon icon, List<Category> categories, List<ParameterDefinition<?>> parameters,
                                 List<Mapping> mappings, boolean customMappingsEnabled, List<ContextVariable<?>> contextVariables, LocalizedString deprecationDescription) {
        super(id, documentationLink, name, description, icon, categories, parameters, contextVariables, deprecationDescription);

        // A LinkedHashMap keeps list order. With a duplicate id the later mapping replaces the
        // value but the key keeps its first position, e.g. [a, b, a2] with a2 also having id a
        // gives a to a2, then b. A null or empty list yields an empty map. ImmutableMap.copyOf
        // then rejects a null id with NullPointerException.
        Map<String, Mapping> mappingsMap = Maps.newLinkedHashMap();
        if (!CollectionUtils.isEmpty(mappings)) {
            for (Mapping mapping : mappings) {
                mappingsMap.put(mapping.getId(), mapping);
            }
        }
        this.mappings = ImmutableMap.copyOf(mappingsMap);
        this.customMappingsEnabled = customMappingsEnabled;
    }

    public Map<String, Mapping> getMappings() {
        return mappings;
    }

    /**
     * Throws UnknownParameterException naming this definition when no mapping has the id.
     */
    public Mapping getMapping(String id) throws UnknownParameterException {
        Mapping result = mappings.get(id);
        if (result != null) {
            return result;
        }
        throw new UnknownParameterException(this, id);
    }

    public boolean areCustomMappingsEnabled() {
        return customMappingsEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof DataChooserDefinition) {
            DataChooserDefinition other = (DataChooserDefinition) obj;
            return new EqualsBuilder().appendSuper(super.equals(other)).append(mappings, other.mappings)
                    .isEquals();
        }
        // Objects of other types are judged by the inherited equals alone.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(mappings).toHashCode();
    }

}
