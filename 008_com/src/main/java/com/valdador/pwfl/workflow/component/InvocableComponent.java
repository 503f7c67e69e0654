/*
 * Base for workflow components that run a reflected method on a given instance. Subclasses
 * implement invoke with parameters, activity context and context variables, then call one of the
 * protected invoke helpers. Each helper wraps the parameters in a ParametersBinder, collects the
 * objects to bind to the method's arguments, and calls the method. Any exception from that call is
 * wrapped in an InvokeComponentException carrying this component.
 */
package com.valdador.pwfl.workflow.component;

import com.google.common.collect.Lists;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.InvokeComponentException;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.support.EmptyInstance;
import com.valdador.pwfl.component.support.InstanceBinder;
import com.valdador.pwfl.component.support.InvocableMethod;
import com.valdador.pwfl.component.support.ParametersBinder;
import com.valdador.pwfl.translation.Translators;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;

import java.lang.reflect.Method;
import java.util.List;

import org.springframework.util.Assert;

/**
 * Klasa bazowa dla wszystkich komponentów, które są wykonywalne.
 * 
 */
public abstract class InvocableComponent extends WorkflowComponent {

    /**
     * Wraps the reflected Method passed to the constructor; instance is the receiver it is invoked
     * on.
     */
    private final InvocableMethod method;

    private final Object instance;

    public InvocableComponent(ComponentDefinition definition, Method method, Object instance) {
        super(definition);
        Assert.notNull(definition);
        Assert.notNull(method);
        Assert.notNull(instance);
        this.method = new InvocableMethod(method);
        this.instance = instance;
    }

    public abstract void invoke(Parameters parameters, ActivityContextMap activityContextMap,
            ContextVariables contextVariables);

    /**
     * Works like invokeWithResult but discards the return value.
     */
    protected void invoke(Parameters parameters, Object... instances) {
        ParametersBinder paramBinder = new ParametersBinder(parameters);
        Object[] instancesToBind = getInstancesToBind(parameters, instances);
        InstanceBinder instanceBinder = new InstanceBinder(instancesToBind);
        try {
            method.invoke(instance, paramBinder, instanceBinder);
        } catch (Exception e) {
            throw new InvokeComponentException(this, e);
        }
    }

    protected Object invokeWithResult(Parameters parameters, Object... instances) {
        ParametersBinder paramBinder = new ParametersBinder(parameters);
        Object[] instancesToBind = getInstancesToBind(parameters, instances);
        InstanceBinder instanceBinder = new InstanceBinder(instancesToBind);
        try {
            return method.invoke(instance, paramBinder, instanceBinder);
        } catch (Exception e) {
            throw new InvokeComponentException(this, e);
        }
    }

    /**
     * Binds, in this order, the caller's instances, then the Parameters object, the Translators
     * entry for the method's declaring class, and the current user. When no UserContext is active,
     * an EmptyInstance of UserInfo takes the user's place. For example, invoke(p, ctx) binds [ctx,
     * p, translator, user].
     */
    private Object[] getInstancesToBind(Parameters parameters, Object... instances) {
        List<Object> instancesToBind = Lists.newArrayList(instances);
        instancesToBind.add(parameters);
        instancesToBind.add(Translators.get(method.getDeclaringClass()));
        instancesToBind.add(UserContext.isActive() ? UserContext.current().getUser() : new EmptyInstance(UserInfo.class));
        return instancesToBind.toArray(new Object[instancesToBind.size()]);
    }

    public Class<?> getDeclaringClass() {
        return method.getDeclaringClass();
    }

    protected InvocableMethod getInvocableMethod() {
        return method;
    }
}
