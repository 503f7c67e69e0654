/*
 * Freezes a builder's values into an immutable tool description, together with the implementing
 * object and its component source. The three localized getters unwrap the values to plain strings
 * and return null when the builder was given no key.
 */
package com.valdador.pwfl.ai.tool;

import com.valdador.pwfl.component.ComponentSource;
import com.valdador.pwfl.translation.LocalizedString;

import lombok.AccessLevel;
import lombok.Getter;

@Getter
public class AiToolDefinition {

    private final String id;

    private final LocalizedString name;

    private final LocalizedString userDescription;

    private final LocalizedString aiDescription;

    private final String inputJsonSchema;

    private final AiToolScope scope;

    @Getter
    private final Class<? extends AiTool> aiToolClass;

    /**
     * The implementation instance is reachable only from this package, so callers outside it get
     * the tool's class but not the object itself.
     */
    @Getter(AccessLevel.PACKAGE)
    private final AiTool implementation;

    @Getter
    private final ComponentSource componentSource;

    public AiToolDefinition(AiToolBuilder aiToolBuilder, AiTool implementation, ComponentSource componentSource) {
        this.id = aiToolBuilder.getId();
        this.name = aiToolBuilder.getName();
        this.userDescription = aiToolBuilder.getUserDescription();
        this.aiDescription = aiToolBuilder.getAiDescription();
        this.inputJsonSchema = aiToolBuilder.getInputJsonSchema();
        this.scope = aiToolBuilder.getScope();
        this.implementation = implementation;
        // The class comes from the runtime object, so a subclass instance reports its own class. A
        // null implementation throws NullPointerException here.
        this.aiToolClass = (Class<? extends AiTool>) implementation.getClass();
        this.componentSource = componentSource;
    }

    public String getName() {
        return name != null ? name.getOptional() : null;
    }

    public String getUserDescription() {
        return userDescription != null ? userDescription.getOptional() : null;
    }

    public String getAiDescription() {
        return aiDescription != null ? aiDescription.getOptional() : null;
    }

}
