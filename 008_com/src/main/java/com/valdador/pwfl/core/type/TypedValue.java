/*
 * Pairs a value with its Type, and the constructor checks that the two match. For evaluable types,
 * the methods can look through the stored value to the type and value it evaluates to, as a
 * variable does to its contents.
 */
package com.valdador.pwfl.core.type;

import lombok.EqualsAndHashCode;

import org.springframework.util.Assert;

/**
 * Basic class representing value of specific Type.
 * Its immutable. If you create TypedValue with EvaluableType than value links to evaluable variable. Things like getEvaluatedValue works on evaluated values.
 * If you want non-evaluated value you should use get() instead.
 *
 * @param <T> underlying type.
 */
@EqualsAndHashCode
public class TypedValue<T> {

    private final T value;
    private final Type<T> type;

    public TypedValue(T value) {
        // Types.typeOf rejects null, so this constructor needs a non-null value; use nullValue for
        // nulls.
        this(value, Types.typeOf(value));
    }

    public TypedValue(T value, Type<T> type) {
        Assert.notNull(type, "[Assertion failed] - this argument is required; it must not be null");
        Assert.isTrue(value == null || type.isInstance(value), "[Assertion failed] - this expression must be true");
        this.value = value;
        this.type = type;
    }

    public static <T> TypedValue<T> nullValue(Type<T> type) {
        return new TypedValue<>(null, type);
    }

    public T get() {
        return value;
    }

    public final Type<T> getType() {
        return type;
    }

    /**
     * A null value matches any target; otherwise either the declared type or the evaluated type
     * must equal the target.
     */
    public boolean isInstanceOf(Type<?> target) {
        T value = get();
        if (value == null) {
            return true;
        }
        if (type.equals(target)) {
            return true;
        }
        if (getEvaluableType().equals(target)) {
            return true;
        }
        return false;
    }

    public Type<?> getEvaluableType() {
        T value = get();
        if (value != null && type instanceof EvaluableType) {
            EvaluableType<T> evaluableType = (EvaluableType<T>) type;
            return evaluableType.evaluatedType(value);
        }
        return type;
    }

    public <V> V getEvaluatedValue() {
        return getEvaluatedValue((Class<V>) getEvaluableType().javaType());
    }

    public <V> V getEvaluatedValue(Class<V> targetClass) {
        T value = get();
        if (value == null) {
            return null;
        }
        // Evaluation happens only when the declared type cannot take targetClass itself. With
        // VariableType, asking for Variable.class returns the variable as it is, while asking for
        // String.class reads the variable's value through the variable's own type.
        if (!type.isInstance(targetClass) && type instanceof EvaluableType) {
            EvaluableType<T> evaluableType = (EvaluableType<T>) type;
            T evalValue = evaluableType.evaluate(value);
            Type<?> evalType = evaluableType.evaluatedType(value);
            return evalType.readAs(evalValue, targetClass);
        } else {
            return type.readAs(value, targetClass);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(get());
    }

}
