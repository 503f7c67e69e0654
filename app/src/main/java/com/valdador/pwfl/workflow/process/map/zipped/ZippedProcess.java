/*
 * Pairs a process's activities with its activity elements by position once, at construction, and
 * keeps those pairs.
 */
package com.valdador.pwfl.workflow.process.map.zipped;

import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.element.ProcessElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A process with its map element; the n-th activity goes with the n-th activity element.
 */
public class ZippedProcess extends Zipped<Process, ProcessElement> {

    private final List<ZippedActivity> zippedActivities = new ArrayList<>();

    public ZippedProcess(Process model, ProcessElement element) {
        super(model, element);
        // Only as many pairs as the shorter list are made, so five activities and three elements
        // give three pairs. Activities added after construction are never paired.
        for (int i = 0; i < Math.min(model.getActivities().size(), element.getActivities().size()); i++) {
            zippedActivities.add(new ZippedActivity(model.getActivities().get(i), element.getActivities().get(i)));
        }
    }

    public List<ZippedActivity> getZippedActivities() {
        return zippedActivities;
    }
}
