/*
 * Describes one typed context variable: its id, localized name and description, value type and a
 * hidden flag. The stored id always carries the "context:" prefix, which ContextVariables relies
 * on to key and find variables.
 */
package com.valdador.pwfl.workflow.component;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.translation.LocalizedString;

import org.springframework.util.Assert;

/**
 * Data class for defining context variables.
 * 
 */
public class ContextVariable<T> {

    public static final String PREFIX = "context:";

    private String id;
    private LocalizedString name;
    private LocalizedString description;
    private Type<T> type;
    private boolean hidden;

    public ContextVariable(String id, LocalizedString name, LocalizedString description, Type<T> type) {
        Assert.hasText(id, "Id must not be null");
        // Callers pass the bare id and the prefix is added below, so an id that is already
        // prefixed is rejected rather than doubled; for example, "x" is stored as "context:x".
        Assert.isTrue(!id.startsWith(PREFIX), "Id cannot start with " + PREFIX);
        Assert.notNull(type, "Type must not be null");
        this.id = PREFIX + id;
        // When no name is given, the bare id becomes the name.
        this.name = name != null ? name : LocalizedString.of(id);
        this.type = type;
        this.description = description;
    }

    public ContextVariable(String id, LocalizedString name, LocalizedString description, Type<T> type, boolean hidden) {
        this(id, name, description, type);
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getId() {
        return id;
    }

    public Type<T> getType() {
        return type;
    }

    public String getName() {
        return name.get();
    }

    public String getDescription() {
        return LocalizedString.getOrEmpty(description);
    }
}
