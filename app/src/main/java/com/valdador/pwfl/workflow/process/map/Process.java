/*
 * Holds one process map: an id, a name and four lists of variables, activities, transitions and
 * gateways that callers fill in place through the getters. ProcessMapDataQuery searches the
 * activities, transitions and gateways, and ZippedProcess pairs the activities by index with
 * layout elements.
 */
package com.valdador.pwfl.workflow.process.map;

import com.valdador.pwfl.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.workflow.process.map.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * A process map: its variables, activities, transitions and gateways.
 */
public class Process {

    private String id;
    private String name;
    private final List<Variable> variables = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private final List<Transition> transitions = new ArrayList<>();
    private final List<Gateway> gateways = new ArrayList<>();

    /**
     * Leaves id and name null, so they must be set later through the setters, which reject null.
     */
    public Process() {
    }

    public Process(String id, String name) {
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

    public List<Variable> getVariables() {
        return variables;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public List<Transition> getTransitions() {
        return transitions;
    }

    public List<Gateway> getGateways() {
        return gateways;
    }
}
