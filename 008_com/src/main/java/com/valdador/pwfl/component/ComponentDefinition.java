/*
 * Describes a component by id, name, description, icon, categories, context variables and
 * parameters, checked and frozen into immutable collections at construction. Parameters are held
 * in a map keyed by parameter id in the given order and looked up by id, with an exception for
 * unknown ids. The source and the deprecation details are mutable and set after construction.
 * Equality and hash code use only id, documentation link, name, description, categories and
 * parameters.
 */
package com.valdador.pwfl.component;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdador.pwfl.component.exception.UnknownParameterException;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.Icon;
import com.valdador.pwfl.workflow.component.ContextVariable;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class ComponentDefinition {

    private final String id;

    private final String documentationLink;

    private final LocalizedString name;

    private final LocalizedString description;

    private final Icon icon;

    private final List<Category> categories;

    private final List<ContextVariable<?>> contextVariables;

    /**
     * Duplicate ids keep the first position but the last definition: parameters p1(x), p2, p1(y)
     * give the order p1, p2 with p1 mapped to y.
     */
    private final Map<String, ParameterDefinition<?>> parameters;

    /**
     * Set after construction and left out of equals, hashCode and the copy constructor.
     */
    private ComponentSource source;

    @Getter
    @Setter
    private boolean deprecated = false;

    @Getter
    @Setter
    private String componentReplacement;

    @Setter
    private LocalizedString deprecationDescription;

    /**
     * The copy gets the same id, texts, icon, lists, parameters and deprecation description, but
     * deprecated, componentReplacement and source start at false, null and null.
     */
    public ComponentDefinition(final ComponentDefinition definition) {
        this(definition.getId(), definition.getDocumentationLink(), definition.name, definition.description, definition.getIcon(), definition.getCategories(), definition.getParameters(), definition.getContextVariables(), definition.deprecationDescription);
    }

    public ComponentDefinition(final String id, final String documentationLink, final LocalizedString name, final LocalizedString description, final Icon icon, final List<Category> categories, final List<ParameterDefinition<?>> parameters, final List<ContextVariable<?>> contextVariables, LocalizedString deprecationDescription) {
        // Id needs at least one non-whitespace character; description, link, icon and deprecation
        // description may be null.
        Assert.hasText(id, "Id cannot be empty");
        Assert.notNull(name, "Name cannot be null");
        this.id = id;
        this.documentationLink = documentationLink;
        this.name = name;
        this.description = description;
        this.deprecationDescription = deprecationDescription;
        this.icon = icon;
        // Null lists become empty ones; Guava's copyOf throws NullPointerException on null
        // elements.
        this.categories = ImmutableList.copyOf(categories != null ? categories : Lists.<Category>newArrayList());
        this.contextVariables = ImmutableList.copyOf(contextVariables != null ? contextVariables : Lists.<ContextVariable<?>>newArrayList());
        Map<String, ParameterDefinition<?>> parametersMap = Maps.newLinkedHashMap();
        if (!CollectionUtils.isEmpty(parameters)) {
            for (ParameterDefinition<?> parameter : parameters) {
                parametersMap.put(parameter.getId(), parameter);
            }
        }
        // ImmutableMap.copyOf keeps insertion order and rejects a null parameter id.
        this.parameters = ImmutableMap.copyOf(parametersMap);
    }

    public String getId() {
        return id;
    }

    public String getDocumentationLink() {
        return this.documentationLink;
    }

    public String getName() {
        return name.getOptional();
    }

    public String getDescription() {
        // Null when no description was given.
        return description != null ? description.getOptional() : null;
    }

    public String getDeprecationDescription() {
        return deprecationDescription != null ? deprecationDescription.getOptional() : null;
    }

    public Icon getIcon() {
        return icon;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<ContextVariable<?>> getContextVariables() {
        return this.contextVariables;
    }

    /**
     * Returns a fresh immutable list on each call, in the map's order.
     */
    public List<ParameterDefinition<?>> getParameters() {
        return ImmutableList.<ParameterDefinition<?>>copyOf(parameters.values());
    }

    /**
     * Never returns null: an unknown id throws UnknownParameterException carrying this definition
     * and the id.
     */
    public ParameterDefinition<?> getParameter(final String id) throws UnknownParameterException {
        final ParameterDefinition<?> parameter = parameters.get(id);

        if (parameter != null) {
            return parameter;
        }

        throw new UnknownParameterException(this, id);
    }

    public ComponentSource getSource() {
        return source;
    }

    public void setSource(ComponentSource source) {
        this.source = source;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Icon, context variables, source and deprecation fields are ignored, so two definitions
        // that differ only there are equal.
        if (obj instanceof ComponentDefinition) {
            final ComponentDefinition other = (ComponentDefinition) obj;
            return new EqualsBuilder().append(this.id, other.id).append(this.documentationLink, other.documentationLink).append(this.name, other.name).append(this.description, other.description).append(this.categories, other.categories).append(this.parameters, other.parameters).isEquals();
        }
        // Reached only for objects that are not ComponentDefinitions; Object.equals is identity
        // and obj is not this, so this yields false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Built from the same six fields as equals, keeping the two consistent.
        return new HashCodeBuilder().append(this.id).append(this.documentationLink).append(this.name).append(this.description).append(this.categories).append(this.parameters).toHashCode();
    }
}
