/*
 * Wraps a reflective Method with Spring MethodParameter descriptors so callers can inspect each
 * parameter's type, annotations and name, and then invoke the method. At invocation, each argument
 * comes from the first ParameterBinder, in the order passed, that agrees to bind that position.
 * Binders such as ParametersBinder read the parameter data back through this object while they
 * decide.
 */
package com.valdador.pwfl.component.support;

import com.valdador.pwfl.component.annotation.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.MethodParameter;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Helper class representing an invocable method.
 */
public class InvocableMethod {

    private final Method method;
    /**
     * One descriptor per declared parameter, in declaration order; the index used by every
     * accessor and binder is a position in this array.
     */
    private final MethodParameter[] parameters;

    public InvocableMethod(final Method method) {
        Assert.notNull(method, "[Assertion failed] - this argument is required; it must not be null");
        this.method = method;
        int parameterCount = method.getParameterTypes().length;
        parameters = new MethodParameter[parameterCount];
        // One discoverer is shared by all descriptors, so getParameterName can fall back on the
        // names read from the class when no @Param value is given.
        final DefaultParameterNameDiscoverer discoverer = new DefaultParameterNameDiscoverer();
        for (int i = 0; i < parameterCount; i++) {
            final MethodParameter parameter = new MethodParameter(this.method, i);
            parameter.initParameterNameDiscovery((ParameterNameDiscoverer) discoverer);
            parameters[i] = parameter;
        }
    }

    public Method getMethod() {
        return method;
    }

    public Class<?> getDeclaringClass() {
        return method.getDeclaringClass();
    }

    public int getParameterCount() {
        return this.parameters.length;
    }

    public Class<?> getParameterClass(final int index) {
        return this.parameters[index].getParameterType();
    }

    public Annotation getParameterAnnotation(final int index, final Class<? extends Annotation> annotationType) {
        return this.parameters[index].getParameterAnnotation(annotationType);
    }

    public boolean hasParameterAnnotation(final int index, final Class<? extends Annotation> annotationType) {
        return this.parameters[index].hasParameterAnnotation(annotationType);
    }

    public String getParameterName(final int index) {
        final MethodParameter param = parameters[index];
        if (param.hasParameterAnnotation(Param.class)) {
            final Param annotation = param.getParameterAnnotation(Param.class);

            if (StringUtils.hasText(annotation.value())) {
                return annotation.value();
            }
        }
        return param.getParameterName();
    }

    /**
     * Invokes current method using provided {@link ParameterBinder} array.
     */
    public Object invoke(final Object instance, final ParameterBinder... binders)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        // Arguments are bound in parameter order. A position that no binder accepts aborts the
        // call before the method runs, and the message reports that position one-based.
        Object[] invokeArgs = new Object[this.getParameterCount()];
        for (int i = 0; i < this.getParameterCount(); i++) {
            invokeArgs[i] = this.bind(this.parameters[i], i, binders);
        }
        // Opens non-public methods to reflection; the flag stays set on this Method object after
        // the call.
        if (!this.method.isAccessible()) {
            this.method.setAccessible(true);
        }
        return this.method.invoke(instance, invokeArgs);
    }

    private Object bind(final MethodParameter parameter, final int index, final ParameterBinder[] binders) {
        final Class<?> clazz = parameter.getParameterType();
        // Only the first binder whose shouldBind returns true is asked to bind, so list order
        // decides which source wins when two could supply a value.
        for (final ParameterBinder binder : binders) {
            if (binder.shouldBind(index, clazz, this)) {
                return binder.bind(index, clazz, this);
            }
        }
        throw new IllegalArgumentException(
                "Couldn't bind parameter #" + (index + 1) + " of method [" + this + "]. No matching binder found.");
    }

    @Override
    public String toString() {
        return method.toString();
    }
}
