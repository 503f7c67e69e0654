/*
 * Unchecked error for a duplicate registration, built from either a component definition or an AI
 * tool definition. Both constructors give the same message and keep the clashing id and its
 * source, which callers read through the Lombok getters.
 */
package com.valdador.pwfl.component.exception;

import com.valdador.pwfl.ai.tool.AiToolDefinition;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentSource;

import lombok.Getter;

public class ComponentAlreadyRegisteredException extends RuntimeException {

    @Getter
    private final String alreadyRegisteredId;

    @Getter
    private final ComponentSource alreadyRegisteredSource;

    public ComponentAlreadyRegisteredException(ComponentDefinition component) {
        super("Component [" + component.getId() + "] has already been registered.");
        alreadyRegisteredId = component.getId();
        alreadyRegisteredSource = component.getSource();
    }

    public ComponentAlreadyRegisteredException(AiToolDefinition tool) {
        super("Component [" + tool.getId() + "] has already been registered.");
        alreadyRegisteredId = tool.getId();
        alreadyRegisteredSource = tool.getComponentSource();
    }
}
