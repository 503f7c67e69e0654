/*
 * Models one activity of a process map with an interned id and name, a join type, and two lists of
 * form variables and accept buttons. Callers fill those lists through the getters.
 */
package com.valdador.pwfl.workflow.process.map;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * A step of the process map: its form variables and its accept buttons.
 */
public class Activity {

    private String id;
    private String name;
    private JoinType joinType;
    /**
     * These lists start empty and are never replaced, and the getters hand out these same lists,
     * so callers add to them in place.
     */
    private final List<VariableRef> variableRefs = new ArrayList<>();
    private final List<AcceptButton> acceptButtons = new ArrayList<>();

    public Activity(String id, String name, JoinType joinType) {
        setId(id);
        setName(name);
        // The join type is stored without a null check, unlike id and name.
        this.joinType = joinType;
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

    public JoinType getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinType joinType) {
        this.joinType = joinType;
    }

    public List<VariableRef> getVariableRefs() {
        return variableRefs;
    }

    public List<AcceptButton> getAcceptButtons() {
        return acceptButtons;
    }
}
