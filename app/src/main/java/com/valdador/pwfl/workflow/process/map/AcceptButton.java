/*
 * Holds a form button's id, name and optional target activity. The constructors pass id and name
 * through setters that reject null and intern them, while the target is stored as given.
 */
package com.valdador.pwfl.workflow.process.map;

import lombok.NonNull;

/**
 * A button on an activity's form that moves the process on, optionally towards a target activity.
 */
public class AcceptButton {

    private String id;
    private String name;
    private String targetActivityId;

    public AcceptButton(String id, String name) {
        // Without a target activity the target stays null.
        this(id, name, null);
    }

    public AcceptButton(String id, String name, String targetActivityId) {
        setId(id);
        setName(name);
        this.targetActivityId = targetActivityId;
    }

    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        // Interning lets equal ids from many parsed maps share one String instance.
        this.id = id.intern();
    }

    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name.intern();
    }

    public String getTargetActivityId() {
        return targetActivityId;
    }

    public void setTargetActivityId(String targetActivityId) {
        this.targetActivityId = targetActivityId;
    }
}
