/*
 * Holds optional validation rules for a parameter, currently a minimum array length. It checks
 * them against the parameter type and any default value and throws InvalidComponentException on a
 * violation.
 */
package com.valdador.pwfl.component;

import com.valdador.pwfl.component.exception.InvalidComponentException;
import com.valdador.pwfl.core.type.ArrayType;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Validations {
    @Nullable
    private Integer arrayMinLength;

    /**
     * Every call to noValidation returns this one instance, so a change made through its setters
     * is seen by all holders.
     */
    private static final Validations NO_VALIDATION = new Validations();

    public static Validations noValidation() {
        return NO_VALIDATION;
    }

    @SuppressWarnings("unchecked")
    public <T> void validateParameterType(Type<T> type, @Nullable T defaultValue) {
        // A null minimum skips all checks. A set minimum requires an array type even when no
        // default value is given.
        if (arrayMinLength != null) {
            if (!Types.isArray(type)) {
                throw new InvalidComponentException("`arrayMinLength` validation cannot be applied to non-array type: " + "got " + type);
            }

            if (defaultValue != null) {
                T[] array = (T[]) ((ArrayType) type).read(defaultValue);
                validateValue(array);
            }
        }
    }

    <T> void validateValue(T[] values) {
        // With arrayMinLength 2 and a default value that reads as one element, this throws
        // "expected `arrayMinLength`=2 got 1".
        if (arrayMinLength != null && values.length < arrayMinLength) {
            throw new InvalidComponentException(String.format("Validation error: expected `arrayMinLength`=%s got %s", arrayMinLength, values.length));
        }
    }
}
