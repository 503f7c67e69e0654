/*
 * Holds a mutable list of process elements; the getter hands out the live list, not a copy.
 */
package com.valdador.pwfl.api.workflow.process.map.element;

import java.util.ArrayList;
import java.util.List;

public class PackageElement {
    private final List<ProcessElement> processes = new ArrayList<>();

    public List<ProcessElement> getProcesses() {
        return this.processes;
    }
}
