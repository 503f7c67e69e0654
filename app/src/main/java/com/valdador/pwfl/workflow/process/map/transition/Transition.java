/*
 * Models an edge of a process map from a source id to a target id, with an optional condition. The
 * id, source and target go through setters that reject null and intern them, while the condition
 * may be null. ProcessMapDataQuery matches sourceId against activity ids and targetId against
 * gateway ids.
 */
package com.valdador.pwfl.workflow.process.map.transition;

import com.valdador.pwfl.workflow.process.map.transition.condition.Condition;

import lombok.NonNull;

public class Transition {
    private String id;
    private String sourceId;
    private String targetId;
    private Condition condition;

    public Transition(String id, String sourceId, String targetId) {
        // A transition built this way keeps a null condition.
        this(id, sourceId, targetId, null);
    }

    public Transition(String id, String sourceId, String targetId, Condition condition) {
        setId(id);
        setSourceId(sourceId);
        setTargetId(targetId);
        setCondition(condition);
    }

    public void setId(@NonNull String id) {
        this.id = id.intern();
    }

    public void setSourceId(@NonNull String sourceId) {
        this.sourceId = sourceId.intern();
    }

    public void setTargetId(@NonNull String targetId) {
        this.targetId = targetId.intern();
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public String getId() {
        return this.id;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public String getTargetId() {
        return this.targetId;
    }

    public Condition getCondition() {
        return this.condition;
    }
}
