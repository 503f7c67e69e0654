/*
 * Request body for the structure sync endpoint, wrapping a single snapshot of positions and units
 * on top of the inherited mapping data.
 */
package com.valdador.pwfl.tenancy.synchronization.structure;

import com.valdador.pwfl.tenancy.synchronization.SynchronizationMapping;

public class StructureMapping extends SynchronizationMapping {

    private StructureSnapshot structure;

    public StructureSnapshot getStructure() {
        return structure;
    }

    public void setStructure(StructureSnapshot structure) {
        this.structure = structure;
    }
}
