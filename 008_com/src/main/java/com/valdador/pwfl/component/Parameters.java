/*
 * Indexes the arguments of a component call by their parameter id and serves typed lookups over
 * them. Every lookup goes through getRaw, which throws IllegalArgumentException for an unknown id,
 * so callers check exists first when a parameter may be absent. toString renders each value and
 * can shorten long arrays for logs.
 */
package com.valdador.pwfl.component;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.util.Assert;

public class Parameters {

    /**
     * Insertion-ordered, so toString lists parameters in argument order. An argument whose id
     * repeats replaces the earlier one, keeping the earlier one's position.
     */
    private final Map<String, Argument> values = Maps.newLinkedHashMap();

    public Parameters(List<Argument> args) {
        Assert.notNull(args, "Args must not be null");
        for (Argument arg : args) {
            values.put(arg.getParameter().getId(), arg);
        }
    }

    public boolean exists(String parameterId) {
        return values.containsKey(parameterId);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String parameterId) {
        // Unchecked cast: a wrong T surfaces as a ClassCastException at the caller's assignment,
        // not here.
        return (T) getRaw(parameterId).get();
    }

    public <T> T get(String parameterId, Class<T> targetClass) {
        return getRaw(parameterId).get(targetClass);
    }

    public Argument getRaw(String parameterId) {
        Argument arg = values.get(parameterId);
        if (arg == null) {
            throw new IllegalArgumentException("There is no parameter [" + parameterId + "]");
        }
        return arg;
    }

    public ParameterDefinition<?> getParameter(String parameterId) {
        return getRaw(parameterId).getParameter();
    }

    /**
     * Returns the internal map itself, so changes made through it alter this object.
     */
    public Map<String, Argument> getRawValues() {
        return values;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * A limit of 0 or less prints arrays in full; the plain toString uses 0.
     */
    public String toString(int logsLimit) {
        return values.keySet().stream()
                .map(key -> key + "=" + getValueToPrint(get(key), logsLimit))
                .collect(Collectors.joining(", ", "{", "}"));

    }

    private String getValueToPrint(Object value, int logsLimit) {
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            if (logsLimit > 0 && array.length > logsLimit) {
                // Nulls are dropped before the limit is applied, so with limit 2 the array [a,
                // null, b, c] prints as "a,b...(2/4)".
                return Arrays.stream(array).filter(val -> val != null).limit(logsLimit).map(Object::toString).collect(Collectors.joining(",")) + "...(" + logsLimit + "/" + array.length + ")";
            }
            return Arrays.toString(array);
        }

        return String.valueOf(value);
    }
}
