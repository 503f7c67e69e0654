/*
 * Describes one process variable by type, id and name. Each constructor argument goes through a
 * setter that rejects null, and the id and name are also interned.
 */
package com.valdador.pwfl.workflow.process.map;

import lombok.NonNull;

/**
 * A process variable (a form field) with its type.
 */
public class Variable {

    private VariableType type;
    private String id;
    private String name;

    public Variable(VariableType type, String id, String name) {
        setType(type);
        setId(id);
        setName(name);
    }

    public VariableType getType() {
        return type;
    }

    /**
     * The type is checked for null but not interned, since it is an enum constant.
     */
    public void setType(@NonNull VariableType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id.intern();
    }

    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name.intern();
    }
}
