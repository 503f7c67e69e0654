/*
 * Pairs a package's processes with its process elements by position and builds a new list on each
 * call.
 */
package com.valdador.pwfl.workflow.process.map.zipped;

import com.valdador.pwfl.workflow.process.map.Package;
import com.valdador.pwfl.workflow.process.map.element.PackageElement;
import com.valdador.pwfl.workflow.process.map.element.ProcessElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A package with its map elements; the n-th process goes with the n-th process element.
 */
public class ZippedPackage extends Zipped<Package, PackageElement> {

    public ZippedPackage(Package model, PackageElement element) {
        super(model, element);
    }

    public List<ZippedProcess> getZippedProcesses() {
        List<ZippedProcess> zippedProcesses = new ArrayList<>();
        List<ProcessElement> elements = getElement().getProcesses();
        // The loop runs over the model's processes, not the elements, so every process gets a
        // pair. For example, three processes and two elements give three pairs, and the third pair
        // has a new empty ProcessElement. Elements beyond the last process are left out.
        for (int i = 0; i < getModel().getProcesses().size(); i++) {
            ProcessElement element = i < elements.size() ? elements.get(i) : new ProcessElement();
            zippedProcesses.add(new ZippedProcess(getModel().getProcesses().get(i), element));
        }
        return zippedProcesses;
    }
}
