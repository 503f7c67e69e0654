package com.valdador.pwfl.api.workflow.process.map;

import lombok.NonNull;

/**
 * A participant of the process: the group of users that performs its activities.
 */
public class Role {

    private String id;
    private String name;

    public Role(String id, String name) {
        setId(id);
        setName(name);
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
