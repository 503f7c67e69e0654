/*
 * Mutable in-memory model of one process map, holding its id, name and lists of variables,
 * activities, transitions, gateways, roles, start points and stop points. Each list field is final
 * and created when the object is built, and each getter returns the live list, so callers fill the
 * model by adding to those lists.
 */
package com.valdador.pwfl.api.workflow.process.map;

import com.valdador.pwfl.api.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.api.workflow.process.map.transition.Transition;
import com.valdador.pwfl.impl.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class Process {

    private String id;
    private String name;
    private final List<Variable> variables;
    private final List<Activity> activities;

    private final List<Transition> transitions;
    private final List<Gateway> gateways;
    private final List<Role> roles = new ArrayList<>();
    private final List<WorkflowPoint> starts = new ArrayList<>();
    private final List<WorkflowPoint> stops = new ArrayList<>();

    public Process() {
        this.variables = new ArrayList<>();
        this.activities = new ArrayList<>();
        this.transitions = new ArrayList<>();
        this.gateways = new ArrayList<>();
    }

    /**
     * The id and name go through the setters, so a null for either throws as soon as the object is
     * built.
     */
    public Process(String id, String name) {
        this.variables = new ArrayList<>();
        this.activities = new ArrayList<>();
        this.transitions = new ArrayList<>();
        this.gateways = new ArrayList<>();
        this.setId(id);
        this.setName(name);
    }

    public void setId(@NonNull String id) {
        // Interning makes equal ids share one pooled String instance.
        this.id = id.intern();
    }

    public void setName(@NonNull String name) {
        this.name = name.intern();
    }

    /**
     * Returns true once any of id, name, variables, activities, transitions or gateways holds
     * content; roles, starts and stops are not consulted, so a process with only roles counts as
     * empty.
     */
    public boolean isNotEmpty() {
        return StringUtils.isNotBlank(this.id) || StringUtils.isNotBlank(this.name)
                || !this.variables.isEmpty() || !this.activities.isEmpty() || !this.transitions.isEmpty() || !this.gateways.isEmpty();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<Variable> getVariables() {
        return this.variables;
    }

    public List<Activity> getActivities() {
        return this.activities;
    }

    public List<Transition> getTransitions() {
        return this.transitions;
    }

    public List<Gateway> getGateways() {
        return this.gateways;
    }

    public List<Role> getRoles() {
        return this.roles;
    }

    public List<WorkflowPoint> getStarts() {
        return this.starts;
    }

    public List<WorkflowPoint> getStops() {
        return this.stops;
    }
}
