package com.valdador.pwfl.api.workflow.process.map;

import lombok.NonNull;

/**
 * The role an activity belongs to, by id.
 */
public class RoleRef {

    private String id;

    public RoleRef(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id.intern();
    }
}
