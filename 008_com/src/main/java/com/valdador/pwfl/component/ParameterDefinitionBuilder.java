/*
 * Nested builder for one parameter of a component definition. Setters record id, type, localized
 * name and description, the optional flag, a default value, validation rules and recommended
 * function names. create turns them into a ParameterDefinition and appends it through the owner's
 * protected parameter method. That method returns the owner's own type T, so chaining carries on
 * at the component level.
 */
package com.valdador.pwfl.component;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.translation.LocalizedString;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

public class ParameterDefinitionBuilder<T extends ComponentDefinitionBuilder<T>> {

    private final ComponentDefinitionBuilder<T> componentBuilder;
    private String id;
    private LocalizedString name;
    private LocalizedString description;
    private Type<?> type;
    private boolean optional;
    private Object defaultValue;
    /**
     * A fresh instance per builder, so rules set here apply only to this parameter.
     */
    private Validations validations = new Validations();
    private List<String> recommendedFunctions = new ArrayList<>();

    public ParameterDefinitionBuilder(ComponentDefinitionBuilder<T> componentBuilder) {
        Assert.notNull(componentBuilder, "[Assertion failed] - this argument is required; it must not be null");
        this.componentBuilder = componentBuilder;
    }

    public ParameterDefinitionBuilder<T> id(String id) {
        this.id = id;
        return this;
    }

    public ParameterDefinitionBuilder<T> name(String name) {
        this.name = componentBuilder.translated(name);
        return this;
    }

    public ParameterDefinitionBuilder<T> description(String description) {
        this.description = componentBuilder.translated(description);
        return this;
    }

    public ParameterDefinitionBuilder<T> type(Type<?> type) {
        this.type = type;
        return this;
    }

    public ParameterDefinitionBuilder<T> optional() {
        this.optional = true;
        return this;
    }

    public ParameterDefinitionBuilder<T> defaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Only records the minimum; Validations.validateParameterType is where it is checked against
     * the type and default value.
     */
    public ParameterDefinitionBuilder<T> arrayMinLength(int length) {
        validations.setArrayMinLength(length);
        return this;
    }

    /**
     * Appends in call order and keeps duplicates, so calling it twice with "f" lists "f" twice.
     */
    public ParameterDefinitionBuilder<T> recommendedFunctions(String... recommendedFunctions) {
        for (String function : recommendedFunctions) {
            this.recommendedFunctions.add(function);
        }

        return this;
    }

    /**
     * Fields never set are passed as null, and optional stays false unless optional() was called.
     */
    public T create() {
        ParameterDefinition parameter = new ParameterDefinition(id, type, name, description, optional, defaultValue, validations, recommendedFunctions);
        return componentBuilder.parameter(parameter);
    }
}
