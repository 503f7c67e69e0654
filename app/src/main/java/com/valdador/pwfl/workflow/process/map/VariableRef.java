package com.valdador.pwfl.workflow.process.map;

import lombok.NonNull;

/**
 * A variable placed on an activity's form, with its visibility and its position on the form.
 */
public class VariableRef {

    private String id;
    private VariableRefType type;
    private int position;

    public VariableRef(String id, VariableRefType type, int position) {
        setId(id);
        setType(type);
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id.intern();
    }

    public VariableRefType getType() {
        return type;
    }

    public void setType(@NonNull VariableRefType type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
