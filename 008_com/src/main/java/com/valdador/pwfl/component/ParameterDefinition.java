/*
 * Describes one parameter of a component: an id, a type, an optional localized name and
 * description, an optional flag, a default value, validations and recommended function names. The
 * two shorter constructors pass fixed defaults into the full one, which does all checking. Any
 * instance therefore has a non-blank id and a non-null type. Its default value has been converted
 * through that type and has passed the validations.
 */
package com.valdador.pwfl.component;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.core.type.support.JsonSerializable;
import com.valdador.pwfl.translation.LocalizedString;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.util.Assert;

public class ParameterDefinition<T> {

    private final String id;
    private final LocalizedString name;
    private final LocalizedString description;
    private final Type<T> type;
    private final boolean optional;
    private final T defaultValue;
    private final Validations validations;
    private final List<String> recommendedFunctions;

    public ParameterDefinition(String id, Type<T> type) {
        // Shortest form: no name, description or default, not optional, and no validations.
        this(id, type, null, null, false, null);
    }

    public ParameterDefinition(String id, Type<T> type, LocalizedString name, LocalizedString description, boolean optional,
                               T defaultValue) {
        this(id, type, name, description, optional, defaultValue, Validations.noValidation(), null);
    }

    public ParameterDefinition(String id, Type<T> type, LocalizedString name, LocalizedString description, boolean optional,
                               T defaultValue, Validations validations, List<String> recommendedFunctions) {
        Assert.hasText(id);
        Assert.notNull(type);

        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.optional = optional;

        // The raw default is converted by the type first, so every later check, and the getter,
        // works on the converted value rather than on what the caller passed.
        this.defaultValue = type.read(defaultValue);
        // A default value is accepted only when the type is JsonSerializable, so that the default
        // can be written out as JSON. A default that converts to null skips this check.
        if (this.defaultValue != null && !(type instanceof JsonSerializable)) {
            throw new IllegalStateException(
                    "Parameter [" + this + "] type has default value but cannot be serialized to JSON.");
        }
        // A null argument is replaced by the no-validation set, so getValidations never returns
        // null.
        this.validations = validations != null ? validations : Validations.noValidation();
        // Checks the type and the converted default against the validations. Any failure surfaces
        // from the constructor.
        this.validations.validateParameterType(type, this.defaultValue);
        this.recommendedFunctions = recommendedFunctions;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Falls back to the id when no localized name was given.
        return this.name != null ? this.name.getOptional() : id;
    }

    public String getDescription() {
        return description != null ? description.getOptional() : null;
    }

    public Type<?> getType() {
        return this.type;
    }

    public boolean isArray() {
        return Types.isArray(type);
    }

    public boolean isOptional() {
        return optional;
    }

    /**
     * Returns default value for this parameter. Value is already converted to
     * defined type.
     *
     * @return default value or null when there is no default value
     */
    public T getDefaultValue() {
        return defaultValue;
    }

    public Validations getValidations() {
        return validations;
    }

    public List<String> getRecommendedFunctions() {
        return recommendedFunctions;
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof ParameterDefinition<?>) {
            ParameterDefinition<?> other = (ParameterDefinition<?>) obj;
            // Validations and recommended functions are left out, so two definitions that differ
            // only in those compare equal.
            return new EqualsBuilder().append(id, other.id).append(name, other.name).append(description, other.description)
                    .append(type, other.type).append(optional, other.optional).append(defaultValue, other.defaultValue).isEquals();
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, which keeps equal objects' hash codes equal.
        return new HashCodeBuilder().append(id).append(name).append(description).append(type).append(optional).append(defaultValue)
                .hashCode();
    }

    @Override
    public String toString() {
        // Used in the constructor's error message, where id and type are already assigned.
        return id + "(" + type + ")";
    }

}
