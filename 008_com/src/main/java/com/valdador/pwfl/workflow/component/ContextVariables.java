/*
 * Holds one value slot per context variable of a component, keyed by prefixed id. Lookups accept
 * ids with or without the "context:" prefix, and unknown ids throw IllegalArgumentException. set
 * checks each value against the variable's Type before storing it.
 */
package com.valdador.pwfl.workflow.component;

import com.google.common.collect.Maps;
import com.valdador.pwfl.component.ComponentDefinition;

import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * Holder class for context variables.
 * 
 */
public class ContextVariables {

    /**
     * Keys are the prefixed ids from ContextVariable.getId, so a duplicate id replaces the earlier
     * holder.
     */
    private final Map<String, Holder> values = Maps.newHashMap();

    public ContextVariables(ComponentDefinition component) {
        this(component.getContextVariables());
    }

    public ContextVariables(List<ContextVariable<?>> contextVariables) {
        for (ContextVariable<?> variable : contextVariables) {
            values.put(variable.getId(), new Holder(variable));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String id) {
        // The cast is unchecked, so a wrong T only fails with a ClassCastException where the
        // caller uses the result. Returns null until set has been called for this id.
        return (T) holder(id).getValue();
    }

    public <T> void set(String id, T value) {
        holder(id).setValue(value);
    }

    @SuppressWarnings("unchecked")
    public <T> ContextVariable<T> getContextVariable(String id) {
        return (ContextVariable<T>) holder(id).variable;
    }

    /**
     * Only checks the prefix; it does not look the id up in this holder.
     */
    public boolean isContextVariable(String id) {
        return id.startsWith(ContextVariable.PREFIX);
    }

    private Holder holder(String id) {
        Holder holder = values.get(normalizeId(id));
        if (holder == null) {
            throw new IllegalArgumentException("There is not context variable with id: " + id);
        }
        return holder;
    }

    /**
     * Makes "x" and "context:x" resolve to the same key, "context:x".
     */
    private String normalizeId(String id) {
        if (!id.startsWith(ContextVariable.PREFIX)) {
            return ContextVariable.PREFIX + id;
        }
        return id;
    }

    private static class Holder {
        private final ContextVariable<?> variable;
        private Object value;

        private Holder(ContextVariable<?> variable) {
            Assert.notNull(variable);
            this.variable = variable;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            // Whether null is accepted depends on Type.isInstance.
            if (!variable.getType().isInstance(value)) {
                throw new IllegalArgumentException("Object [" + value + "] is not an instance of " + variable.getType());
            }
            this.value = value;
        }
    }
}
