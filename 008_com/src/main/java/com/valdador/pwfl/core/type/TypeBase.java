/*
 * Implements Type by routing conversions through the base Java type T. Subclasses register
 * per-class Convert pairs as aliases or as plain converters. An alias also makes its class count
 * as an instance. readAs returns a value unchanged when its class already fits the target.
 * Otherwise it converts from the input class to T and then from T to the output class. If that
 * fails, a legacy route that uses aliases only is tried before the first error is rethrown.
 * Primitive classes are boxed before every comparison.
 */
package com.valdador.pwfl.core.type;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

@Slf4j
public abstract class TypeBase<T> implements Type<T> {

    private final Class<T> javaType;
    private final T defaultValue;
    /**
     * Alias classes count as instances of this type in isInstance, and an alias is used before a
     * converter when both are registered for the same class.
     */
    private final Map<Class<?>, Convert<?, T>> aliases = Maps.newHashMap();
    private final Map<Class<?>, Convert<?, T>> converters = Maps.newHashMap();
    private boolean forceInstanceWhenReading = true;

    public TypeBase(Class<T> javaType, T defaultValue) {
        Assert.notNull(javaType, "[Assertion failed] - this argument is required; it must not be null");
        this.javaType = javaType;
        this.defaultValue = defaultValue;
    }

    @Deprecated(since = "4.2", forRemoval = true)
    protected void setForceInstanceWhenReading(boolean forceInstanceWhenReading) {
        this.forceInstanceWhenReading = forceInstanceWhenReading;
    }

    @Deprecated(since = "4.2", forRemoval = true)
    protected boolean isForceInstanceWhenReading() {
        return this.forceInstanceWhenReading;
    }

    @Override
    public Class<T> javaType() {
        return javaType;
    }

    @Override
    public T defaultValue() {
        return this.defaultValue;
    }

    @Override
    public boolean isInstance(Object value) {
        // Null counts as an instance of every type.
        return value == null || isInstance(value.getClass());
    }

    protected <S> void aliasType(Class<S> type, Convert<S, T> aliased) {
        aliases.put(type, aliased);
    }

    protected <S> void converter(Class<S> type, Convert<S, T> convertFn) {
        converters.put(type, convertFn);
    }

    @Override
    public boolean isInstance(Class<?> type) {
        if (type == null) {
            return false;
        }
        if (isAssignable(type, this.javaType)) {
            return true;
        }
        for (Class<?> alias : aliases.keySet()) {
            if (isAssignable(type, alias)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isAssignable(Class<?> source, Class<?> target) {
        return resolve(target).isAssignableFrom(resolve(source));
    }

    @Override
    public T read(Object value) {
        return readAs(value, javaType);
    }

    @Override
    public <I, O> O readAs(I value, Class<O> type) {
        if (value == null) {
            return null;
        }
        // Resolving boxes primitives, so int.class and Integer.class are treated alike.
        Class<I> in = (Class<I>) resolve(value.getClass());
        Class<O> out = (Class<O>) resolve(type);

        if (out.isAssignableFrom(in)) {
            return (O) value;
        }
        return doReadAs(value, in, out);
    }

    protected <I, O> O doReadAs(I value, Class<I> in, Class<O> out) {
        try {
            // Example, for a type over Long with a String converter: reading 5L as String finds
            // the identity for Long and the String converter, then returns fromBase(toBase(5L)). A
            // missing converter throws inside the try, so it also reaches the legacy fallback.
            Convert<I, T> source = converter(in).orElseThrow(noConverterFound(value, in));
            Convert<O, T> target = converter(out).orElseThrow(noConverterFound(value, out));
            return target.fromBase(source.toBase(value));
        } catch (Exception e) {
            // fall back to the legacy alias-based conversion
            try {
                O result = doReadAsLegacy(value, in, out);
                log.error("New conversion failed but legacy conversion did not: {} -> {}", value, result, e);
                return result;
            } catch (Exception legacy) {
                // When both routes fail, the first error is rethrown with the legacy error
                // attached as suppressed.
                e.addSuppressed(legacy);
                throw e;
            }
        }
    }

    private <I> Optional<Convert<I, T>> converter(Class<I> targetType) {
        // A class that is T or a subtype of T needs no conversion, so the identity is used.
        if (javaType.isAssignableFrom(targetType)) {
            return Optional.of((Convert<I, T>) (Convert) Convert.identity());
        }
        // An alias is used before a converter for the same class, and an empty Optional results
        // when neither is registered.
        return Optional.ofNullable((Convert<I, T>) aliases.getOrDefault(targetType, converters.get(targetType)));
    }

    private Supplier<RuntimeException> noConverterFound(Object value, Class<?> target) {
        return () -> {
            // The supplier throws the exception itself when orElseThrow calls it, instead of
            // returning it.
            throw new IllegalArgumentException(String.format("No converter found for %s [type=%s, value=%s]", target, this, value));
        };
    }

    private Class<?> resolve(Class<?> clazz) {
        return ClassUtils.resolvePrimitiveIfNecessary(clazz);
    }

    @Deprecated(since = "4.2", forRemoval = true)
    private <I, O> O doReadAsLegacy(I value, Class<I> in, Class<O> out) {
        Convert<I, T> source = (Convert<I, T>) aliases.get(in);
        Convert<O, T> target = (Convert<O, T>) aliases.get(out);
        // Only aliases are looked up here. When one end is T itself, only the alias of the other
        // end is used. A missing alias fails with NullPointerException, which doReadAs then
        // attaches as suppressed.
        if (javaType.isAssignableFrom(out)) {
            return (O) source.toBase(value);
        }
        if (javaType.isAssignableFrom(in)) {
            return target.fromBase((T) value);
        }
        return target.fromBase(source.toBase(value));
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public abstract T convert(String value);

    public interface Convert<A, T> {

        A fromBase(T value);

        T toBase(A value);

        static <V> Convert<V, V> identity() {
            return new Convert<V, V>() {
                @Override
                public V fromBase(V value) {
                    return value;
                }

                @Override
                public V toBase(V value) {
                    return value;
                }
            };
        }

    }

}
