/*
 * Holds the activity and role elements of a process layout with a workspace width. Both lists
 * belong to the element and are handed out directly by the getters, so callers add to them in
 * place.
 */
package com.valdador.pwfl.api.workflow.process.map.element;

import java.util.ArrayList;
import java.util.List;

public class ProcessElement {

    private final List<ActivityElement> activities;
    private final List<RoleElement> roles;

    /**
     * Default width until setWorkspaceWidth changes it.
     */
    private int workspaceWidth = 2400;

    public ProcessElement() {
        this.activities = new ArrayList<>();
        this.roles = new ArrayList<>();
    }

    /**
     * Copies the given activities into a new list, so later changes to the caller's list do not
     * reach this element; a null list throws NullPointerException.
     */
    public ProcessElement(List<ActivityElement> activities) {
        this.activities = new ArrayList<>();
        this.activities.addAll(activities);
        this.roles = new ArrayList<>();
    }

    public List<ActivityElement> getActivities() {
        return activities;
    }

    public List<RoleElement> getRoles() {
        return roles;
    }

    public int getWorkspaceWidth() {
        return workspaceWidth;
    }

    public void setWorkspaceWidth(int workspaceWidth) {
        this.workspaceWidth = workspaceWidth;
    }
}
