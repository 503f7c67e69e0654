/*
 * Runs an application component within the application context that is currently active. The
 * constructor passes the definition, reflective method and target instance on to
 * InvocableComponent. invoke looks up the context and hands it, with the parameters, activity
 * context and variables, to the inherited invocation logic.
 */
package com.valdador.pwfl.workflow.application;

import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ContextVariables;
import com.valdador.pwfl.workflow.component.InvocableComponent;

import java.lang.reflect.Method;

public class Application extends InvocableComponent {

    public static final String EXECUTE_METHOD_NAME = "execute";

    public Application(ComponentDefinition definition, Method method, Object instance) {
        super(definition, method, instance);
    }

    @Override
    public void invoke(Parameters parameters, ActivityContextMap activityContext, ContextVariables variables) {
        // current() throws ContextNotActiveException when no application context is active, so one
        // must be activated before invoke is called.
        ApplicationContext context = ApplicationContext.current();
        super.invoke(parameters, context, activityContext, variables);
    }

}
