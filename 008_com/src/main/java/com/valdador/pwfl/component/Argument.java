/*
 * Binds one parameter definition to either a single typed value or an array of typed values,
 * checking types at construction, and converts the bound value to requested Java classes on
 * demand. wrap turns plain Java objects into typed values before calling a constructor. get
 * resolves the value once per target class name and caches it. For array parameters, elements that
 * are themselves whole arrays of the parameter's type are spliced in before the array type
 * converts the collected items.
 */
package com.valdador.pwfl.component;

import com.google.common.collect.Lists;
import com.valdador.pwfl.core.type.ArrayType;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.TypedValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;

public class Argument {

    private final ParameterDefinition<?> parameter;

    private final TypedValue<?> value;

    private final TypedValue<?>[] values;

    /**
     * Cache of resolved values keyed by target class name; entries are never removed, and the
     * bound values are final, so each class is converted at most once.
     */
    private Map<String, Object> resolvedValueAsJavaType = new HashMap<>();

    private final boolean array;

    /**
     * Stays null for single values; for arrays, true at index i means values[i] is a whole array
     * of the parameter's type, to be flattened into the result.
     */
    private boolean[] flattenIndexes;

    public Argument(final TypedValue<?> value, final ParameterDefinition<?> parameter) {
        Assert.notNull(value, "[Assertion failed] - this argument is required; it must not be null");
        Assert.notNull(parameter, "[Assertion failed] - this argument is required; it must not be null");
        // Array-typed parameters must use the array constructor; a failed Spring Assert throws
        // IllegalArgumentException.
        Assert.isTrue(!(parameter.getType() instanceof ArrayType), "[Assertion failed] - this expression must be true");
        Assert.isTrue(value.isInstanceOf(parameter.getType()), "Parameter " + parameter.toString() + " has assigned invalid value with incompatible type.");
        this.array = false;
        this.values = null;
        this.value = value;
        this.parameter = parameter;
    }

    public Argument(final TypedValue<?>[] arrayValue, final ParameterDefinition<?> parameter) {
        Assert.notNull(arrayValue, "[Assertion failed] - this argument is required; it must not be null");
        Assert.notNull(parameter, "[Assertion failed] - this argument is required; it must not be null");
        Assert.isTrue(parameter.getType() instanceof ArrayType, "[Assertion failed] - this expression must be true");
        // Parameter validations run on the whole raw array before any per-element type check.
        parameter.getValidations().validateValue(arrayValue);

        final ArrayType<?> type = (ArrayType<?>) parameter.getType();

        flattenIndexes = new boolean[arrayValue.length];

        for (int i = 0; i < arrayValue.length; i++) {
            final TypedValue<?> value = arrayValue[i];
            // Example: for an array-of-text parameter with values ["a", an array value ["b",
            // "c"]], index 1 matches the array type and is marked for flattening, while index 0
            // must pass the element-type check.
            if (type.equals(value.getEvaluableType())) {
                flattenIndexes[i] = true;
            } else {
                Assert.isTrue(value.isInstanceOf(type.getElementType()), "[Assertion failed] - this expression must be true");
            }
        }

        this.array = true;
        this.values = arrayValue;
        this.value = null;
        this.parameter = parameter;
    }

    public ParameterDefinition<?> getParameter() {
        return parameter;
    }

    public boolean isArray() {
        return array;
    }

    public boolean matches(final Type<?> parameterType) {
        return parameter.getType().equals(parameterType);
    }

    public Object getRaw() {
        return array ? values : value;
    }

    public Object get() {
        return get(parameter.getType().javaType());
    }

    public <T> T get(final Class<T> targetClass) {
        // Uses containsKey rather than a null check, so a null result is cached too and not
        // recomputed.
        if (!resolvedValueAsJavaType.containsKey(targetClass.getName())) {
            resolvedValueAsJavaType.put(targetClass.getName(), resolveValue(targetClass));
        }

        return (T) resolvedValueAsJavaType.get(targetClass.getName());
    }

    private Object resolveValue(Class<?> targetClass) {

        if (array) {
            final ArrayType<?> type = (ArrayType<?>) parameter.getType();
            final List<Object> result = Lists.newArrayList();

            for (int i = 0; i < values.length; i++) {
                if (flattenIndexes[i]) {
                    addFlattenValue(result, values[i]);
                } else {
                    // Non-flattened elements are evaluated as the element type's Java class,
                    // whatever target class was requested.
                    result.add(values[i].getEvaluatedValue(type.getElementType().javaType()));
                }
            }

            // Continuing the example, the collected list is ["a", "b", "c"], which readAs converts
            // to targetClass.
            return type.readAs(result.toArray(), targetClass);
        } else {
            return value.getEvaluatedValue(targetClass);
        }
    }

    private void addFlattenValue(List<Object> result, TypedValue<?> value) {
        // The flattened element's evaluated value must be an Object array; its items take the
        // element's place, in order.
        for (Object item : (Object[])value.getEvaluatedValue()) {
            result.add(item);
        }
    }

    @Override
    public String toString() {
        return array ? parameter + "=" + Arrays.toString(values) : parameter + "=" + value;
    }

    public static Argument wrap(final Object parameterValue, final ParameterDefinition<?> parameter) {
        final Type<?> type = parameter.getType();

        // ObjectUtils.isArray is true for any Java array, and such a value needs an array-typed
        // parameter.
        if (ObjectUtils.isArray(parameterValue)) {
            if (!(type instanceof ArrayType)) {
                throw new IllegalArgumentException("Parameter is not an ArrayType but array parameter value was provided");
            }

            return wrapArray((Object[]) parameterValue, ((ArrayType) type).getElementType(), parameter);
        }

        final TypedValue<?> value = newTypedValue(parameterValue, type);
        // Non-array input reaches the single-value constructor, which rejects array-typed
        // parameters.
        return new Argument(value, parameter);
    }

    private static Argument wrapArray(final Object[] values, final Type<?> elementType, final ParameterDefinition<?> parameter) {
        final TypedValue<?>[] typedValues = new TypedValue[values.length];

        for (int i = 0; i < values.length; i++) {
            // Each element is typed with the element type, so a null element becomes a typed null
            // of that type; the array constructor then checks every element.
            typedValues[i] = newTypedValue(values[i], elementType);
        }

        return new Argument(typedValues, parameter);
    }

    private static TypedValue<?> newTypedValue(final Object value, final Type<?> type) {
        // Values that are already typed are reused as given.
        if (value instanceof TypedValue) {
            return (TypedValue<?>) value;
        }

        // A null value has no runtime type, so the expected type is attached explicitly.
        return value == null ? TypedValue.nullValue(type) : new TypedValue<>(value);
    }

}
