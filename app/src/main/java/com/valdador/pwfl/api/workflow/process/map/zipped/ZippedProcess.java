/*
 * Pairs a process's activities and roles with its map element's activity and role elements by
 * position. The pairing is done once, in the constructor, so later changes to either side's lists
 * are not reflected.
 */
package com.valdador.pwfl.api.workflow.process.map.zipped;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.element.ProcessElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A process with its map element; the n-th activity (role) goes with the n-th activity (role)
 * element.
 */
public class ZippedProcess extends Zipped<Process, ProcessElement> {

    private final List<ZippedActivity> zippedActivities = new ArrayList<>();
    private final List<ZippedRole> zippedRoles = new ArrayList<>();

    public ZippedProcess(Process model, ProcessElement element) {
        super(model, element);
        // Only up to the shorter length is paired. Unlike ZippedPackage, an activity or role
        // without an element is dropped: 4 activities and 3 elements give 3 ZippedActivity
        // entries. The same holds for roles below.
        for (int i = 0; i < Math.min(model.getActivities().size(), element.getActivities().size()); i++) {
            zippedActivities.add(new ZippedActivity(model.getActivities().get(i), element.getActivities().get(i)));
        }
        for (int i = 0; i < Math.min(model.getRoles().size(), element.getRoles().size()); i++) {
            zippedRoles.add(new ZippedRole(model.getRoles().get(i), element.getRoles().get(i)));
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes show in later calls.
     */
    public List<ZippedActivity> getZippedActivities() {
        return zippedActivities;
    }

    public List<ZippedRole> getZippedRoles() {
        return zippedRoles;
    }
}
