/*
 * Wraps a reflected setter method and the object it runs on as an invocable workflow component;
 * its three-argument invoke takes no acceptance context and supplies AcceptanceContext.current()
 * before handing off to the parent's four-argument invoke.
 */
package com.valdador.pwfl.workflow.form.variablesetter;

import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.workflow.AcceptanceContext;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ContextVariables;
import com.valdador.pwfl.workflow.component.InvocableComponent;

import java.lang.reflect.Method;

public class VariableSetter extends InvocableComponent {

    public static final String SETTER_METHOD_NAME = "set";

    public VariableSetter(ComponentDefinition definition, Method setterMethod, Object instance) {
        super(definition, setterMethod, instance);
    }

    @Override
    public void invoke(Parameters parameters, ActivityContextMap activityContextMap, ContextVariables contextVariables) {
        // The context is read at each call rather than stored, so every invocation uses whatever
        // context is current at that moment.
        super.invoke(parameters, AcceptanceContext.current(), activityContextMap, contextVariables);
    }
}
