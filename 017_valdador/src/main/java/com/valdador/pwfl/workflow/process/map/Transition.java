/*
 * Holds one edge of a process map as three strings: its own id and the ids of the activity it
 * leaves and the activity it enters. The constructor routes every value through the setters, so
 * their null check and interning also apply at construction.
 */
package com.valdador.pwfl.workflow.process.map;

import lombok.NonNull;

public class Transition {

    private String id;
    private String fromActivityId;
    private String toActivityId;

    public Transition(String id, String fromActivityId, String toActivityId) {
        this.setId(id);
        this.setFromActivityId(fromActivityId);
        this.setToActivityId(toActivityId);
    }

    public void setId(@NonNull String id) {
        // Interning makes equal ids share one String instance. A null argument fails Lombok's
        // generated check before this line runs.
        this.id = id.intern();
    }

    public void setFromActivityId(@NonNull String fromActivityId) {
        this.fromActivityId = fromActivityId.intern();
    }

    public void setToActivityId(@NonNull String toActivityId) {
        this.toActivityId = toActivityId.intern();
    }

    public String getId() {
        return id;
    }

    public String getFromActivityId() {
        return fromActivityId;
    }

    public String getToActivityId() {
        return toActivityId;
    }
}
