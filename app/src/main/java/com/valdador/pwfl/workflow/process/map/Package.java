/*
 * Groups the processes of one package under an id and name fixed at construction, with a process
 * list that starts empty and is filled in place through its getter.
 */
package com.valdador.pwfl.workflow.process.map;

import java.util.ArrayList;
import java.util.List;

/**
 * An XPDL package: the processes exported together.
 */
public class Package {

    private final String id;
    private final String name;
    private final List<Process> processes = new ArrayList<>();

    public Package(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Process> getProcesses() {
        return processes;
    }
}
